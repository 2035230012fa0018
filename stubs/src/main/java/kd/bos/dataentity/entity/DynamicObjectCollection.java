// Stand-in for the host platform, not the real thing.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.entity.EntityType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private final EntityType rowType;

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(EntityType rowType) {
        this.rowType = rowType;
    }

    public EntityType getDynamicObjectType() {
        return rowType;
    }

    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(rowType);
        add(row);
        return row;
    }
}
