// Stand-in for the host platform, not the real thing.
package kd.bos.servicehelper;

import host.Store;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;

/** Queries on the in-memory store: each result row holds the selected items by alias. */
public class QueryServiceHelper {
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Store.query(entity, selectFields, filters, orderBy);
    }

    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return records(entity, Store.query(entity, selectFields, filters, orderBy));
    }

    /** The rows of a data set as records holding the values by column alias. */
    public static DynamicObjectCollection records(String name, DataSet ds) {
        DynamicObjectCollection result = new DynamicObjectCollection(new EntityType(name, new java.util.HashMap<>()));
        for (Row row : ds) {
            DynamicObject o = result.addNew();
            for (int i = 0; i < ds.getRowMeta().getFields().length; i++) {
                o.set(ds.getRowMeta().getFields()[i].getAlias(), row.get(i));
            }
        }
        return result;
    }

    public static DynamicObjectCollection query(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return query(entity, selectFields, filters, orderBy);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !Store.load(entity, filters).isEmpty();
    }
}
