// Stand-in for the host platform, not the real thing.
package kd.bos.logging;

public interface Log {
    void info(String message);

    void error(String message);
}
