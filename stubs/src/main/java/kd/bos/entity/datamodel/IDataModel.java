// Stand-in for the host platform, not the real thing.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

/** The values of a form, typed by its schema. */
public interface IDataModel {
    Object getValue(String name);

    void setValue(String name, Object value);

    MainEntityType getDataEntityType();

    DynamicObject getDataEntity();
}
