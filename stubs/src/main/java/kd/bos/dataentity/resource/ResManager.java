// Stand-in for the host platform, not the real thing.
package kd.bos.dataentity.resource;

/** Returns the given text, formatted with the args when there are any. */
public class ResManager {
    public static String loadKDString(String text, String key, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
