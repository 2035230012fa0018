// Stand-in for the host platform, not the real thing.
package kd.bos.context;

/** The current request's user and org, set by the host's launcher from DATA.json. */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();
    private long userId;
    private long orgId;

    public static RequestContext get() {
        return CURRENT;
    }

    public void set(long userId, long orgId) {
        this.userId = userId;
        this.orgId = orgId;
    }

    public long getCurrUserId() {
        return userId;
    }

    public String getUserId() {
        return String.valueOf(userId);
    }

    public long getOrgId() {
        return orgId;
    }
}
