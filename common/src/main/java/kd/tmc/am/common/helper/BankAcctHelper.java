/*
 * Bank-account checks: whether an account is internal, read from its inneracct flag, and whether
 * another record refers to it.
 */
package kd.tmc.am.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 银行账户帮助类
 */
public class BankAcctHelper {

    public static boolean isInnerAcct(DynamicObject bankAcct) {
        return bankAcct.getBoolean("inneracct");
    }

    /**
     * True when a journal, a transaction detail or a link-pay relation refers to the account.
     */
    public static boolean isRefrenced(Object acctPk) {
        QFilter acctFilter = new QFilter("accountbank", "=", acctPk);
        QFilter linkPayFilter = new QFilter("entryentity.e_account", "=", acctPk).or("entryentity.e_parentacct", "=", acctPk);
        // The three queries run in order and stop at the first hit; a link-pay relation matches
        // when the id is either an entry's account or its parent account.
        return QueryServiceHelper.exists("cas_bankjournal", acctFilter.toArray())
                || QueryServiceHelper.exists("bei_transdetail", acctFilter.toArray())
                || QueryServiceHelper.exists("am_linkpayrelation", linkPayFilter.toArray());
    }
}
