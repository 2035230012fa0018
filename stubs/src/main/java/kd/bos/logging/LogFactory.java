// Stand-in for the host platform, not the real thing.
package kd.bos.logging;

/** Writes log lines to standard error, apart from what the launcher prints. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return new Log() {
            public void info(String message) {
                System.err.println("INFO " + type.getSimpleName() + ": " + message);
            }

            public void error(String message) {
                System.err.println("ERROR " + type.getSimpleName() + ": " + message);
            }
        };
    }
}
