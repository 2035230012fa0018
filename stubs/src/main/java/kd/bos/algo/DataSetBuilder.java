// Stand-in for the host platform's kd.bos.algo API (in-memory), not the real thing.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.List;

public class DataSetBuilder {
    private final RowMeta meta;
    private final List<Object[]> rows = new ArrayList<>();

    DataSetBuilder(RowMeta meta) {
        this.meta = meta;
    }

    public void append(Object[] values) {
        rows.add(values.clone());
    }

    public DataSet build() {
        return new DataSet(meta, new ArrayList<>(rows));
    }
}
