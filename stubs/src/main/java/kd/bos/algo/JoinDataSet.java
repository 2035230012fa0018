// Stand-in for the host platform's kd.bos.algo API (in-memory), not the real thing.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Joins on equal key values (numbers by value; a null key matches nothing). */
public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final JoinType type;
    private final List<int[]> on = new ArrayList<>();
    private String[] leftItems;
    private String[] rightItems;

    JoinDataSet(DataSet left, DataSet right, JoinType type) {
        this.left = left;
        this.right = right;
        this.type = type;
    }

    public JoinDataSet on(String leftField, String rightField) {
        on.add(new int[]{left.col(leftField), right.col(rightField)});
        return this;
    }

    public JoinDataSet select(String[] leftItems, String[] rightItems) {
        this.leftItems = leftItems;
        this.rightItems = rightItems;
        return this;
    }

    public DataSet finish() {
        List<String> names = new ArrayList<>();
        Expr.Node[] ln = DataSet.compile(left.meta, leftItems, names);
        Expr.Node[] rn = DataSet.compile(right.meta, rightItems, names);
        int[] lk = on.stream().mapToInt(k -> k[0]).toArray(), rk = on.stream().mapToInt(k -> k[1]).toArray();
        Map<List<Object>, List<Object[]>> index = new HashMap<>();
        for (Object[] r : right.rows) index.computeIfAbsent(DataSet.key(r, rk), k -> new ArrayList<>()).add(r);
        List<Object[]> out = new ArrayList<>();
        for (Object[] l : left.rows) {
            List<Object> key = DataSet.key(l, lk);
            List<Object[]> match = key.contains(null) ? Collections.emptyList() : index.getOrDefault(key, Collections.emptyList());
            if (match.isEmpty() && type == JoinType.LEFT) match = Collections.singletonList(null);
            for (Object[] r : match) {
                Object[] o = new Object[ln.length + rn.length];
                for (int i = 0; i < ln.length; i++) o[i] = ln[i].eval(l);
                for (int i = 0; r != null && i < rn.length; i++) o[ln.length + i] = rn[i].eval(r);
                out.add(o);
            }
        }
        return new DataSet(new RowMeta(names.toArray(new String[0])), out);
    }
}
