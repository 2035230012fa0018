// Stand-in for the host platform, not the real thing.
package kd.bos.dataentity.entity;

import kd.bos.entity.EntityType;

/** Rows of a multi-basedata field, each holding the referenced record as fbasedataid. */
public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public MulBasedataDynamicObjectCollection(EntityType rowType) {
        super(rowType);
    }
}
