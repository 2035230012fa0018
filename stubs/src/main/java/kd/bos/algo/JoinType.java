// Stand-in for the host platform's kd.bos.algo API (in-memory), not the real thing.
package kd.bos.algo;

public enum JoinType {
    LEFT, INNER
}
