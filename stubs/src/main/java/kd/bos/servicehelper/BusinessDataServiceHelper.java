// Stand-in for the host platform, not the real thing.
package kd.bos.servicehelper;

import java.util.List;

import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

/** Loads copies of stored records; the field list is not needed in memory, so whole records come back. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(Object[] pks, EntityType type) {
        return Store.load(type.getName(), new QFilter[]{new QFilter("id", "in", pks)}).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, EntityType type) {
        DynamicObject[] found = load(new Object[]{pk}, type);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return Store.load(entity, filters).toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> found = Store.load(entity, filters);
        return found.isEmpty() ? null : found.get(0);
    }
}
