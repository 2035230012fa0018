// Stand-in for the host platform's kd.bos.algo API (in-memory), not the real thing.
package kd.bos.algo;

import java.util.Arrays;

public class RowMeta {
    private final Field[] fields;

    public RowMeta(String... aliases) {
        this.fields = Arrays.stream(aliases).map(Field::new).toArray(Field[]::new);
    }

    public Field[] getFields() {
        return fields;
    }

    /** Index of the column with that alias (case-insensitive), or -1. */
    public int indexOf(String alias) {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].getAlias().equalsIgnoreCase(alias)) {
                return i;
            }
        }
        return -1;
    }
}
