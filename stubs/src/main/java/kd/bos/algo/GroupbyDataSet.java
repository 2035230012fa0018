// Stand-in for the host platform's kd.bos.algo API (in-memory), not the real thing.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Group keys (numbers equal by value), then count (Long) and sum (BigDecimal, nulls as 0) columns. */
public class GroupbyDataSet {
    private final DataSet src;
    private final int[] keys;
    private final List<String> names = new ArrayList<>();
    private final List<Integer> aggs = new ArrayList<>();

    GroupbyDataSet(DataSet src, String[] fields) {
        this.src = src;
        keys = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            keys[i] = src.col(fields[i]);
            names.add(src.meta.getFields()[keys[i]].getAlias());
        }
    }

    public GroupbyDataSet count(String alias) {
        names.add(alias);
        aggs.add(-1);
        return this;
    }

    public GroupbyDataSet sum(String field) {
        return sum(field, field);
    }

    public GroupbyDataSet sum(String field, String alias) {
        aggs.add(src.col(field));
        names.add(alias);
        return this;
    }

    public DataSet finish() {
        int n = keys.length;
        Map<List<Object>, Object[]> groups = new LinkedHashMap<>();
        for (Object[] r : src.rows) {
            Object[] g = groups.computeIfAbsent(DataSet.key(r, keys), k -> {
                Object[] o = new Object[names.size()];
                for (int i = 0; i < o.length; i++) o[i] = i < n ? r[keys[i]] : aggs.get(i - n) < 0 ? (Object) 0L : BigDecimal.ZERO;
                return o;
            });
            for (int j = 0; j < aggs.size(); j++) {
                int c = aggs.get(j);
                g[n + j] = c < 0 ? (Object) ((Long) g[n + j] + 1) : ((BigDecimal) g[n + j]).add(Expr.num(r[c]));
            }
        }
        return new DataSet(new RowMeta(names.toArray(new String[0])), new ArrayList<>(groups.values()));
    }
}
