// Stand-in for the host platform's kd.bos.algo API (in-memory), not the real thing.
package kd.bos.algo;

public class Algo {
    public static Algo create(String key) {
        return new Algo();
    }

    public DataSetBuilder createDataSetBuilder(RowMeta meta) {
        return new DataSetBuilder(meta);
    }
}
