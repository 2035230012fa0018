// Stand-in for the host platform, not the real thing.
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.property.FieldProp;

/** The schema of a main entity, read from metadata/NAME.json; its records live in its table. */
public class MainEntityType extends EntityType {
    private final String table;
    private final JSONObject schema;

    public MainEntityType(String name, String table, Map<String, FieldProp> properties, JSONObject schema) {
        super(name, properties);
        this.table = table;
        this.schema = schema;
    }

    public String getTable() {
        return table;
    }

    /** An entry of the schema file beside its fields, such as a report form's "plugin". */
    public String getSchemaValue(String key) {
        return schema.getString(key);
    }

    public Map<String, EntityType> getAllEntities() {
        Map<String, EntityType> all = new LinkedHashMap<>();
        all.put(getName(), this);
        for (FieldProp p : getProperties().values()) {
            if ("entry".equals(p.getKind())) {
                all.put(p.getName(), p.getRowType());
            }
        }
        return all;
    }
}
