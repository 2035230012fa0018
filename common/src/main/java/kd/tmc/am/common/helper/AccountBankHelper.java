/*
 * Finds bank accounts by owning org: one method builds an "in" filter on company, and the other
 * queries am_accountbank with that filter and returns the matching ids as longs.
 */
package kd.tmc.am.common.helper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 银行账户按组织查询帮助类
 */
public class AccountBankHelper {

    public static QFilter getAccountBankFilterByOrg(List<Long> orgIds) {
        return new QFilter("company", "in", orgIds);
    }

    public static List<Long> getAcctBankByOrg(List<Long> orgIds) {
        return QueryServiceHelper.query("am_accountbank", "id", getAccountBankFilterByOrg(orgIds).toArray(), null)
                .stream().map(acct -> acct.getLong("id")).collect(Collectors.toList());
    }
}
