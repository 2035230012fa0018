// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.entity.EntityMetadataCache;

public class VisibleVirtualAcctHelper {
    /** The bank category's virtual flag, or null when there is no such category. */
    public static Boolean checkVirtualAcct(Long bankCateId) {
        DynamicObject cate = BusinessDataServiceHelper.loadSingle(bankCateId, EntityMetadataCache.getDataEntityType("bd_bankcate"));
        return cate == null ? null : cate.getBoolean("isvirtual");
    }

    /** Accounts that are not virtual. */
    public static QFilter notVirtualAcctQf() {
        return new QFilter("isvirtual", "=", false);
    }
}
