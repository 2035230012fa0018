package kd.tmc.am.report.bankacct.data;

import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;
import kd.sdk.tmc.am.extpoint.report.IDormantFormListFilter;

/** A registered extension of the dormant report: leaves out the account named by the filter item test_exclude. */
public class ExcludeAcctFilter implements IDormantFormListFilter {
    @Override
    public void setIFilters(List<QFilter> qFilters, FilterInfo filterInfo) {
        if (filterInfo.getString("test_exclude") != null) {
            qFilters.add(new QFilter("bankaccountnumber", "!=", filterInfo.getString("test_exclude")));
        }
    }
}
