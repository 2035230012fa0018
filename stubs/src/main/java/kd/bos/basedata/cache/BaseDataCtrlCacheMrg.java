// Stand-in for the host platform, not the real thing.
package kd.bos.basedata.cache;

import host.OpVerb;

/** The base-data control cache; nothing is cached in memory, so a clear is only recorded for the launcher. */
public class BaseDataCtrlCacheMrg {
    public static String getType4BaseDataFilter() {
        return "basedatafilter";
    }

    public static void clearCache(String type, String key) {
        OpVerb.REACHED.add("cache cleared: " + type + " " + key);
    }
}
