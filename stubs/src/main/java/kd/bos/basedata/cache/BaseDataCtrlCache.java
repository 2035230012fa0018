// Stand-in for the host platform, not the real thing.
package kd.bos.basedata.cache;

import host.OpVerb;

public class BaseDataCtrlCache {
    public static void clearBaseDataUseRange(String entity, long orgId) {
        OpVerb.REACHED.add("use range cleared: " + entity + " " + orgId);
    }
}
