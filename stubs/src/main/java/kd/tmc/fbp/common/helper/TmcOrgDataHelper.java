// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.common.helper;

import java.util.List;

import host.Store;
import kd.bos.exception.KDBizException;

/** The orgs a user is authorised for, from "permissions" in DATA.json. */
public class TmcOrgDataHelper {
    public static List<Long> getAuthorizedBankOrgId(long userId, String appId, String entity, String permItem) {
        return Store.permitted(userId, "bank");
    }

    public static List<Long> getAuthorizedAccountLegalOrgId(long userId, String appId, String entity, String permItem) {
        return Store.permitted(userId, "legal");
    }

    /** Throws when the user is not authorised for the org. */
    public static void checkFunctionPermission(String appId, long userId, long orgId, String entity, String permItem) {
        if (!Store.permitted(userId, "bank").contains(orgId)) {
            throw new KDBizException("无权限：组织 " + orgId);
        }
    }
}
