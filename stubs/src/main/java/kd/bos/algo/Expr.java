// Stand-in for the host platform's kd.bos.algo API (in-memory), not the real thing.
package kd.bos.algo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.Map;

/** Parses a DataSet expression into a tree evaluated on a row's values. */
final class Expr {
    interface Node { Object eval(Object[] r); }

    private static final String[] CMP = {"<=", "<>", ">=", "==", "!=", "=", "<", ">"};
    private final String s;
    private final RowMeta meta;
    private final Map<String, Object> params;
    private int p;

    private Expr(String s, RowMeta meta, Map<String, Object> params) {
        this.s = s;
        this.meta = meta;
        this.params = params;
    }

    static Node parse(String s, RowMeta meta, Map<String, Object> params) {
        Expr e = new Expr(s, meta, params);
        Node n = e.or();
        if (e.ws() < s.length()) {
            throw new IllegalArgumentException("bad expression: " + s);
        }
        return n;
    }

    private int ws() {
        while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++;
        return p;
    }

    private static boolean idChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    private boolean word(String w) {
        int e = ws() + w.length();
        if (s.regionMatches(true, p, w, 0, w.length()) && (e >= s.length() || !idChar(s.charAt(e)))) {
            p = e;
            return true;
        }
        return false;
    }

    private boolean sym(String o) {
        if (s.startsWith(o, ws())) {
            p += o.length();
            return true;
        }
        return false;
    }

    private Node or() {
        Node l = and();
        while (word("or")) {
            Node a = l, b = and();
            l = r -> truth(a.eval(r)) || truth(b.eval(r));
        }
        return l;
    }

    private Node and() {
        Node l = not();
        while (word("and")) {
            Node a = l, b = not();
            l = r -> truth(a.eval(r)) && truth(b.eval(r));
        }
        return l;
    }

    private Node not() {
        if (word("not")) {
            Node a = not();
            return r -> !truth(a.eval(r));
        }
        Node a = add();
        if (word("is") && word("null")) return r -> a.eval(r) == null;
        for (String op : CMP) {
            if (sym(op)) {
                Node b = add();
                return r -> test(op, compare(a.eval(r), b.eval(r)));
            }
        }
        return a;
    }

    private Node add() {
        Node l = mul();
        for (char op; (op = sym("+") ? '+' : sym("-") ? '-' : 0) != 0; ) {
            l = arith(op, l, mul());
        }
        return l;
    }

    private Node mul() {
        Node l = unary();
        for (char op; (op = sym("*") ? '*' : sym("/") ? '/' : 0) != 0; ) {
            l = arith(op, l, unary());
        }
        return l;
    }

    private static Node arith(char op, Node a, Node b) {
        return r -> {
            BigDecimal x = num(a.eval(r)), y = num(b.eval(r));
            BigDecimal d = op == '+' ? x.add(y) : op == '-' ? x.subtract(y) : op == '*' ? x.multiply(y) : x.divide(y, 10, RoundingMode.HALF_UP);
            d = d.stripTrailingZeros();
            return d.scale() < 0 ? d.setScale(0) : d;
        };
    }

    private Node unary() {
        if (sym("-")) {
            Node a = unary();
            return r -> num(a.eval(r)).negate();
        }
        if (sym("(")) {
            Node a = or();
            if (!sym(")")) throw new IllegalArgumentException("missing ) in " + s);
            return a;
        }
        int b = p;
        if (p >= s.length()) throw new IllegalArgumentException("bad expression: " + s);
        char c = s.charAt(p);
        Object v;
        if (c == '\'') {
            int e = s.indexOf('\'', p + 1);
            if (e < 0) throw new IllegalArgumentException("unclosed string in " + s);
            v = s.substring(p + 1, e);
            p = e + 1;
        } else if (Character.isDigit(c) || c == '.') {
            while (p < s.length() && (Character.isDigit(s.charAt(p)) || s.charAt(p) == '.' || "eE".indexOf(s.charAt(p)) >= 0
                    || ("+-".indexOf(s.charAt(p)) >= 0 && "eE".indexOf(s.charAt(p - 1)) >= 0))) p++;
            String n = s.substring(b, p);
            v = n.matches("\\d+") ? (Object) Long.valueOf(n) : new BigDecimal(n);
        } else {
            while (p < s.length() && idChar(s.charAt(p))) p++;
            String n = s.substring(b, p);
            int i = meta.indexOf(n);
            if (i >= 0) return r -> r[i];
            if (params != null && params.containsKey(n)) v = params.get(n);
            else if (n.equalsIgnoreCase("true") || n.equalsIgnoreCase("false")) v = Boolean.valueOf(n.toLowerCase());
            else if (n.equalsIgnoreCase("null")) v = null;
            else throw new IllegalArgumentException("unknown field " + n + " in " + s);
        }
        Object k = v;
        return r -> k;
    }

    static boolean truth(Object v) {
        return Boolean.TRUE.equals(v);
    }

    /** Decimal value of a cell; null counts as 0. */
    static BigDecimal num(Object v) {
        return v == null ? BigDecimal.ZERO : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString().trim());
    }

    private static boolean bool(Object v) {
        return v != null && ("1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString()));
    }

    /** Sign of a compared with b, or null when they cannot be ordered (null against a text). */
    static Integer compare(Object a, Object b) {
        if (a instanceof Boolean || b instanceof Boolean) return Boolean.compare(bool(a), bool(b));
        if (a instanceof Number || b instanceof Number) {
            try {
                return num(a).compareTo(num(b));
            } catch (NumberFormatException e) {
                return a == null || b == null ? null : a.toString().compareTo(b.toString());
            }
        }
        if (a == null || b == null) return a == b ? 0 : null;
        if (a instanceof Date && b instanceof Date) return ((Date) a).compareTo((Date) b);
        return a.toString().compareTo(b.toString());
    }

    private static boolean test(String op, Integer c) {
        if (c == null) return op.equals("<>") || op.equals("!=");
        switch (op) {
            case "<": return c < 0;
            case "<=": return c <= 0;
            case ">": return c > 0;
            case ">=": return c >= 0;
            case "<>": case "!=": return c != 0;
            default: return c == 0;
        }
    }

    /** A value as a grouping/join key: numbers equal by value share one key. */
    static Object key(Object v) {
        if (!(v instanceof Number)) return v;
        BigDecimal d = num(v);
        return d.signum() == 0 ? BigDecimal.ZERO : d.stripTrailingZeros();
    }
}
