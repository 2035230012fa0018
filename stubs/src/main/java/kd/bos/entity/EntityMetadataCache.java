// Stand-in for the host platform, not the real thing.
package kd.bos.entity;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;

/** Schemas read from metadata/NAME.json on the class path (format in the project's DESIGN notes). */
public class EntityMetadataCache {
    private static final Map<String, MainEntityType> CACHE = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String name) {
        MainEntityType type = CACHE.get(name);
        if (type == null) {
            InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata/" + name + ".json");
            if (in == null) {
                throw new KDBizException("no schema for " + name);
            }
            JSONObject json = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next(), Feature.OrderedField);
            String table = json.getString("table");
            Map<String, FieldProp> fields = table == null ? fields(json.getJSONObject("fields"))
                    : getDataEntityType(table).getProperties();
            type = new MainEntityType(name, table == null ? name : table, fields, json);
            CACHE.put(name, type);
        }
        return type;
    }

    private static Map<String, FieldProp> fields(JSONObject json) {
        Map<String, FieldProp> fields = new LinkedHashMap<>();
        fields.put("id", new FieldProp("id", "long", null, null));
        if (json == null) {
            return fields;
        }
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String name = e.getKey();
            if (e.getValue() instanceof JSONObject) {
                fields.put(name, new FieldProp(name, "entry", null, new EntityType(name, fields((JSONObject) e.getValue()))));
                continue;
            }
            String[] spec = e.getValue().toString().split(":", 2);
            String kind = spec[0];
            if (kind.endsWith("combo")) {
                List<ValueMapItem> items = new ArrayList<>();
                for (String v : spec[1].split(",")) {
                    items.add(new ValueMapItem(v));
                }
                fields.put(name, new ComboProp(name, kind, items));
            } else if ("mulbasedata".equals(kind)) {
                Map<String, FieldProp> row = new LinkedHashMap<>();
                row.put("fbasedataid", new FieldProp("fbasedataid", "basedata", spec[1], null));
                fields.put(name, new FieldProp(name, kind, spec[1], new EntityType(name, row)));
            } else {
                fields.put(name, new FieldProp(name, kind, spec.length > 1 ? spec[1] : null, null));
            }
        }
        return fields;
    }
}
