// Stand-in for the host platform's kd.bos.algo API (in-memory), not the real thing.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each operation returns a new DataSet; the source stays as it was. */
public class DataSet implements Iterable<Row> {
    private static final Pattern ITEM = Pattern.compile("(?is)(.*?[\\w')])(\\s+as)?\\s+([A-Za-z_]\\w*)");
    protected final RowMeta meta;
    protected final List<Object[]> rows;

    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public Iterator<Row> iterator() {
        // Each call builds a fresh list of rows, so this stub's set can be iterated any number of
        // times, unlike the platform's DataSet, which can be traversed only once.
        List<Row> list = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            list.add(new Row(meta, r));
        }
        return list.iterator();
    }

    int col(String name) {
        int i = meta.indexOf(name.trim());
        if (i < 0) throw new IllegalArgumentException("no field " + name);
        return i;
    }

    private String[] names() {
        return Arrays.stream(meta.getFields()).map(Field::getAlias).toArray(String[]::new);
    }

    static List<Object> key(Object[] r, int[] cols) {
        List<Object> k = new ArrayList<>(cols.length);
        for (int c : cols) k.add(Expr.key(r[c]));
        return k;
    }

    /** Compiles select items ("expr", "expr alias", "expr as alias") and adds their names. */
    static Expr.Node[] compile(RowMeta meta, String[] items, List<String> names) {
        Expr.Node[] nodes = new Expr.Node[items.length];
        for (int i = 0; i < items.length; i++) {
            String expr = items[i].trim(), alias = null;
            Matcher m = ITEM.matcher(expr);
            if (m.matches() && !m.group(1).matches("(?is)(.*\\W)?(and|or|not)")) {
                expr = m.group(1);
                alias = m.group(3);
            }
            int c = meta.indexOf(expr);
            names.add(alias != null ? alias : c >= 0 ? meta.getFields()[c].getAlias() : expr);
            nodes[i] = Expr.parse(expr, meta, null);
        }
        return nodes;
    }

    public DataSet select(String fields) {
        return select(fields.split(","));
    }

    public DataSet select(String[] items) {
        List<String> names = new ArrayList<>();
        Expr.Node[] nodes = compile(meta, items, names);
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            Object[] o = new Object[nodes.length];
            for (int i = 0; i < o.length; i++) o[i] = nodes[i].eval(r);
            out.add(o);
        }
        return new DataSet(new RowMeta(names.toArray(new String[0])), out);
    }

    public DataSet filter(String expr) {
        return filter(expr, null);
    }

    public DataSet filter(String expr, Map<String, Object> params) {
        Expr.Node n = Expr.parse(expr, meta, params);
        List<Object[]> out = new ArrayList<>();
        for (Object[] r : rows) {
            if (Expr.truth(n.eval(r))) out.add(r);
        }
        return new DataSet(meta, out);
    }

    public DataSet addField(String expr, String alias) {
        Expr.Node n = Expr.parse(expr, meta, null);
        String[] names = Arrays.copyOf(names(), meta.getFields().length + 1);
        names[names.length - 1] = alias;
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            Object[] o = Arrays.copyOf(r, names.length);
            o[r.length] = n.eval(r);
            out.add(o);
        }
        return new DataSet(new RowMeta(names), out);
    }

    public DataSet updateField(String field, String expr) {
        int c = col(field);
        Expr.Node n = Expr.parse(expr, meta, null);
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) {
            Object[] o = r.clone();
            o[c] = n.eval(r);
            out.add(o);
        }
        return new DataSet(meta, out);
    }

    public GroupbyDataSet groupBy(String[] fields) {
        return new GroupbyDataSet(this, fields);
    }

    public JoinDataSet join(DataSet other, JoinType type) {
        return new JoinDataSet(this, other, type);
    }

    /** Rows of both sets by position, under this set's columns. */
    public DataSet union(DataSet other) {
        List<Object[]> out = new ArrayList<>(rows);
        out.addAll(other.rows);
        return new DataSet(meta, out);
    }

    /** Items "x", "x asc" or "x desc"; nulls come first ascending. */
    public DataSet orderBy(String[] items) {
        Comparator<Object[]> cmp = (a, b) -> 0;
        for (String item : items) {
            String[] w = item.trim().split("\\s+");
            int c = col(w[0]);
            Comparator<Object[]> one = (a, b) -> a[c] == null ? (b[c] == null ? 0 : -1) : b[c] == null ? 1 : Expr.compare(a[c], b[c]);
            cmp = cmp.thenComparing(w.length > 1 && w[1].equalsIgnoreCase("desc") ? one.reversed() : one);
        }
        List<Object[]> out = new ArrayList<>(rows);
        out.sort(cmp);
        return new DataSet(meta, out);
    }

    public DataSet distinct() {
        int[] all = new int[meta.getFields().length];
        Arrays.setAll(all, i -> i);
        Map<List<Object>, Object[]> seen = new LinkedHashMap<>();
        for (Object[] r : rows) seen.putIfAbsent(key(r, all), r);
        return new DataSet(meta, new ArrayList<>(seen.values()));
    }

    public DataSet limit(int start, int count) {
        int from = Math.min(start, rows.size());
        return new DataSet(meta, new ArrayList<>(rows.subList(from, Math.min(from + count, rows.size()))));
    }

    /** In memory there is nothing to release. */
    public void close() {
    }

    public DataSet copy() {
        List<Object[]> out = new ArrayList<>(rows.size());
        for (Object[] r : rows) out.add(r.clone());
        return new DataSet(meta, out);
    }
}
