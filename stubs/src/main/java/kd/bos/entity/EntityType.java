// Stand-in for the host platform, not the real thing.
package kd.bos.entity;

import java.util.Map;

import kd.bos.entity.property.FieldProp;

/** The schema of an entity or of one of its entries. */
public class EntityType {
    private final String name;
    private final Map<String, FieldProp> properties;

    public EntityType(String name, Map<String, FieldProp> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Map<String, FieldProp> getProperties() {
        return properties;
    }
}
