/*
 * Fills in bank-function entries for bank-interface accounts that have none. upgrade loads the
 * matching am_accountbank records with only the fields it needs. It adds one entry per
 * BankFuncEnum value to each qualifying account, and saves all changed accounts in one call at the
 * end.
 */
package kd.tmc.am.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.enums.BankFuncEnum;

/**
 * 银企互联功能清单帮助类
 */
public class BankFunctionHelper {

    /**
     * 升级：为符合条件（不含分录条件）但没有功能清单的银企互联账户生成五行功能清单，同账户保存时的规则。
     */
    public static void upgrade(List<QFilter> filters) {
        List<QFilter> acctFilters = new ArrayList<>(filters.size());
        for (QFilter filter : filters) {
            // Conditions on properties starting with "entry." are dropped so that they don't limit
            // which accounts load; null filters are skipped.
            if (filter != null && !filter.getProperty().startsWith("entry.")) {
                acctFilters.add(filter);
            }
        }
        List<DynamicObject> upgraded = new ArrayList<>();
        for (DynamicObject bankAcct : BusinessDataServiceHelper.load("am_accountbank",
                "issetbankinterface,bebankfunc,opendate,entry", acctFilters.toArray(new QFilter[0]))) {
            DynamicObjectCollection entries = bankAcct.getDynamicObjectCollection("entry");
            // Accounts without the bank interface, and accounts that already have entries, are
            // left alone, so a second run changes nothing.
            if (!bankAcct.getBoolean("issetbankinterface") || !entries.isEmpty()) {
                continue;
            }
            String bebankfunc = bankAcct.getString("bebankfunc");
            BankFuncEnum[] funcs = BankFuncEnum.values();
            for (int i = 0; i < funcs.length; i++) {
                // This is a substring test: bebankfunc ",pay,ecd," enables the pay and ecd rows,
                // and a null bebankfunc leaves every row disabled.
                boolean enable = bebankfunc != null && bebankfunc.contains(funcs[i].getValue());
                DynamicObject entry = entries.addNew();
                entry.set("e_bankfunction", funcs[i].getValue());
                entry.set("seq", i + 1);
                entry.set("e_enable", enable);
                if (enable) {
                    entry.set("e_predictopendate", bankAcct.getDate("opendate"));
                }
            }
            upgraded.add(bankAcct);
        }
        // All changed accounts are saved in one call, and the save is skipped when nothing
        // qualified.
        if (!upgraded.isEmpty()) {
            SaveServiceHelper.save(upgraded.toArray(new DynamicObject[0]));
        }
    }
}
