// Stand-in for the host platform's database: the in-memory store that the launcher fills from DATA.json; not the real thing.
package host;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, List<DynamicObject>> TABLES = new HashMap<>();
    private static JSONObject params = new JSONObject();
    private static JSONObject permissions = new JSONObject();
    private static long nextId = 1_000_000L;

    private Store() {
    }

    /** Fills the store from DATA.json: context, params, permissions and data (see DESIGN). */
    public static void load(JSONObject json) {
        TABLES.clear();
        JSONObject ctx = json.getJSONObject("context");
        if (ctx != null) {
            RequestContext.get().set(ctx.getLongValue("userId"), ctx.getLongValue("orgId"));
        }
        params = json.containsKey("params") ? json.getJSONObject("params") : new JSONObject();
        permissions = json.containsKey("permissions") ? json.getJSONObject("permissions") : new JSONObject();
        JSONObject data = json.containsKey("data") ? json.getJSONObject("data") : new JSONObject();
        List<DynamicObject> loaded = new ArrayList<>();
        for (String entity : data.keySet()) {
            MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
            for (Object row : data.getJSONArray(entity)) {
                DynamicObject o = (DynamicObject) convert(null, type, row, false);
                table(type).add(o);
                loaded.add(o);
            }
        }
        for (DynamicObject o : loaded) {
            resolve(o);
        }
    }

    /** The org's app parameters, or null. */
    public static Map<String, Object> params(Object orgId) {
        return params.getJSONObject(String.valueOf(orgId));
    }

    /** The org ids of that kind ("bank", "legal") that the user is authorised for. */
    public static List<Long> permitted(long userId, String kind) {
        JSONObject user = permissions.getJSONObject(String.valueOf(userId));
        List<Long> ids = new ArrayList<>();
        if (user != null && user.containsKey(kind)) {
            for (Object id : user.getJSONArray(kind)) {
                ids.add(((Number) id).longValue());
            }
        }
        return ids;
    }

    private static List<DynamicObject> table(MainEntityType type) {
        return TABLES.computeIfAbsent(type.getTable(), k -> new ArrayList<>());
    }

    /**
     * Turns a JSON value into a field's value: a reference is written as its id (resolved into the
     * stored record when resolveNow, else later by load), a multi-basedata as a list of ids, an
     * entry as a list of objects.
     */
    public static Object convert(FieldProp prop, EntityType type, Object v, boolean resolveNow) {
        if (v == null) {
            return null;
        }
        if (prop == null) {
            JSONObject json = (JSONObject) v;
            DynamicObject o = new DynamicObject(type);
            for (String key : json.keySet()) {
                FieldProp p = type.getProperties().get(key);
                o.set(key, p == null ? json.get(key) : convert(p, null, json.get(key), resolveNow));
            }
            return o;
        }
        switch (prop.getKind()) {
            case "long":
                return Long.valueOf(v.toString());
            case "decimal":
                return new BigDecimal(v.toString());
            case "boolean":
                return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equalsIgnoreCase(v.toString());
            case "date":
                return date(v.toString());
            case "basedata":
                return resolveNow ? ref(prop.getRefEntity(), v) : v;
            case "mulbasedata":
            case "entry":
                DynamicObjectCollection rows = prop.newCollection();
                for (Object item : (JSONArray) v) {
                    JSONObject row = "entry".equals(prop.getKind()) ? (JSONObject) item : new JSONObject().fluentPut("fbasedataid", item);
                    rows.add((DynamicObject) convert(null, prop.getRowType(), row, resolveNow));
                }
                return rows;
            default:
                return v.toString();
        }
    }

    private static java.util.Date date(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void resolve(DynamicObject o) {
        for (FieldProp p : o.getDynamicObjectType().getProperties().values()) {
            Object v = o.getValues().get(p.getName());
            if ("basedata".equals(p.getKind()) && v != null && !(v instanceof DynamicObject)) {
                o.set(p.getName(), ref(p.getRefEntity(), v));
            } else if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).forEach(Store::resolve);
            }
        }
    }

    /** The stored record of that entity and id, or a bare record holding only the id. */
    public static DynamicObject ref(String entity, Object id) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        for (DynamicObject o : table(type)) {
            Integer c = QFilter.compare(o.getPkValue(), id);
            if (c != null && c == 0) {
                return o;
            }
        }
        DynamicObject bare = new DynamicObject(type);
        bare.set("id", Long.valueOf(id.toString()));
        return bare;
    }

    /** Copies of the stored records of the entity that pass every filter (null filters skipped). */
    public static List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject o : table(EntityMetadataCache.getDataEntityType(entity))) {
            if (matches(filters, p -> values(o, p))) {
                result.add(copy(o));
            }
        }
        return result;
    }

    private static boolean matches(QFilter[] filters, Function<String, List<Object>> resolver) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(resolver)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Stores a copy of the record, replacing the one with its id; a new record gets an id. */
    public static void save(DynamicObject o) {
        if (o.getPkValue() == null || Long.valueOf(0L).equals(o.getPkValue())) {
            o.set("id", nextId++);
        }
        List<DynamicObject> rows = table((MainEntityType) o.getDynamicObjectType());
        rows.removeIf(r -> QFilter.compare(r.getPkValue(), o.getPkValue()) == 0);
        rows.add(copy(o));
    }

    /** A copy whose entries are copied too; references stay shared. */
    public static DynamicObject copy(DynamicObject o) {
        DynamicObject c = new DynamicObject(o.getDynamicObjectType());
        for (Map.Entry<String, Object> e : o.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) v;
                DynamicObjectCollection copied = o.getDynamicObjectType().getProperties().get(e.getKey()).newCollection();
                rows.forEach(r -> copied.add(copy(r)));
                v = copied;
            }
            c.set(e.getKey(), v);
        }
        return c;
    }

    /** Every value that the dotted path reaches from the root (literals too); a collection gives one per row. */
    public static List<Object> values(Object root, String path) {
        if (path.startsWith("'")) {
            return Collections.singletonList(path.substring(1, path.length() - 1));
        }
        if (path.matches("-?\\d+(\\.\\d+)?")) {
            return Collections.singletonList(path.contains(".") ? new BigDecimal(path) : (Object) Long.valueOf(path));
        }
        List<Object> current = Collections.singletonList(root);
        for (String segment : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                Object v = o instanceof DynamicObject ? ((DynamicObject) o).get(segment) : null;
                if (v instanceof Collection && !((Collection<?>) v).isEmpty()) {
                    next.addAll((Collection<?>) v);
                } else {
                    next.add(v instanceof Collection ? null : v);
                }
            }
            current = next;
        }
        return current;
    }

    /**
     * Selects "path", "path alias" or "path as alias" items (and literals) from the entity's
     * records; a reference gives its id. Selecting fields of an entry or multi-basedata field gives
     * one row per row of it, and filters on that field then test each such row.
     */
    public static DataSet query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        String[] items = selectFields.split(",");
        String[] paths = new String[items.length];
        String[] aliases = new String[items.length];
        String flat = null;
        for (int i = 0; i < items.length; i++) {
            String[] tokens = items[i].trim().split("\\s+");
            paths[i] = tokens[0];
            aliases[i] = tokens[tokens.length - 1];
            String first = paths[i].split("\\.")[0];
            FieldProp p = type.getProperties().get(first);
            if (flat == null && paths[i].contains(".") && p != null && p.isCollection()) {
                flat = first;
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject o : table(type)) {
            List<Object> subRows = flat == null ? Collections.singletonList(null) : values(o, flat);
            for (Object sub : subRows) {
                String prefix = flat + ".";
                Function<String, List<Object>> resolver = p -> p.startsWith(prefix) ? values(sub, p.substring(prefix.length())) : values(o, p);
                if (matches(filters, resolver)) {
                    Object[] row = new Object[paths.length];
                    for (int i = 0; i < paths.length; i++) {
                        Object v = resolver.apply(paths[i]).get(0);
                        row[i] = v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
                    }
                    rows.add(row);
                }
            }
        }
        DataSet ds = new DataSet(new RowMeta(aliases), rows);
        return orderBy == null || orderBy.trim().isEmpty() ? ds : ds.orderBy(orderBy.split(","));
    }
}
