// Stand-in for the host platform, not the real thing.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.EntityType;

/** A field of a schema: its kind (text, long, decimal, boolean, date, basedata, mulbasedata, combo, mulcombo, entry). */
public class FieldProp {
    private final String name;
    private final String kind;
    private final String refEntity;
    private final EntityType rowType;

    public FieldProp(String name, String kind, String refEntity, EntityType rowType) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.rowType = rowType;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public EntityType getRowType() {
        return rowType;
    }

    public boolean isCollection() {
        return rowType != null;
    }

    public DynamicObjectCollection newCollection() {
        return "mulbasedata".equals(kind) ? new MulBasedataDynamicObjectCollection(rowType) : new DynamicObjectCollection(rowType);
    }
}
