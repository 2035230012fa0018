// Stand-in for the host platform, not the real thing.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A condition on a field path, joined with others by and/or (evaluated left to right). A path
 * that reaches several values (a collection) matches when any of them does.
 */
public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        nests.add(new Object[]{Boolean.TRUE, other});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        nests.add(new Object[]{Boolean.FALSE, other});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    /** The filters joined to this one, each as {Boolean isAnd, QFilter}. */
    public List<Object[]> getNests() {
        return nests;
    }

    /** Whether the values that the resolver gives for each path satisfy this filter. */
    public boolean test(Function<String, List<Object>> resolver) {
        boolean result = testSelf(resolver.apply(property));
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(resolver);
            result = (Boolean) nest[0] ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(List<Object> values) {
        if ("not in".equals(cp)) {
            return values.stream().noneMatch(v -> in(v));
        }
        for (Object v : values) {
            Integer c = "in".equals(cp) || cp.startsWith("is") ? null : compare(v, value);
            boolean hit;
            switch (cp) {
                case "in": hit = in(v); break;
                case "is null": hit = v == null || "".equals(v); break;
                case "is not null": hit = v != null && !"".equals(v); break;
                case "=": case "==": hit = c != null && c == 0; break;
                case "!=": case "<>": hit = c == null ? (v == null) != (value == null) : c != 0; break;
                case ">": hit = c != null && c > 0; break;
                case ">=": hit = c != null && c >= 0; break;
                case "<": hit = c != null && c < 0; break;
                case "<=": hit = c != null && c <= 0; break;
                default: throw new IllegalArgumentException("unsupported compare " + cp);
            }
            if (hit) {
                return true;
            }
        }
        return false;
    }

    private boolean in(Object v) {
        Collection<?> set = value instanceof Collection ? (Collection<?>) value
                : value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
        for (Object o : set) {
            Integer c = compare(v, o);
            if (c != null && c == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares two values: a record by its id, numbers by value whatever their class (a numeric
     * string against a number too, two strings as text), booleans with 1/0 and true/false; null
     * when either is null.
     */
    public static Integer compare(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        BigDecimal x = a instanceof Number || b instanceof Number ? number(a) : null;
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean bool(Object o) {
        return o instanceof Boolean ? (Boolean) o : "1".equals(o.toString()) || "true".equalsIgnoreCase(o.toString());
    }

    private static BigDecimal number(Object o) {
        if (o instanceof Number) {
            return new BigDecimal(o.toString());
        }
        return o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?") ? new BigDecimal((String) o) : null;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("(" + property + " " + cp + " " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
        for (Object[] nest : nests) {
            s.append((Boolean) nest[0] ? " and " : " or ").append(nest[1]);
        }
        return s.append(")").toString();
    }
}
