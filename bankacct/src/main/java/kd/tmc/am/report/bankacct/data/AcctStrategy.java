/*
 * Builds the per-direction transaction query behind the account usage report. A subclass names the
 * entity and its inflow and outflow amount fields. query() then runs one query per chosen
 * direction, using the shared filters plus a positive-amount condition, and unions the results.
 * The flow parameter decides whether one or both directions run, and the result is empty only when
 * no direction was chosen.
 */
package kd.tmc.am.report.bankacct.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 账户使用情况数据源策略：按收支方向取交易，每行 company、companyid、openorg、openorgid、bank、bank_id、bankcateid、
 * bankaccountnumber、acctname、currency、flow、amount。
 */
public abstract class AcctStrategy {

    /**
     * Ends with a comma because query() appends the flow literal and the amount column after it.
     */
    private static final String SELECT = "company.name company,company.id companyid,accountbank.openorg.name openorg," +
            "accountbank.openorg.id openorgid,accountbank.bank.name bank,accountbank.bank.id bank_id," +
            "accountbank.bank.bank_cate.id bankcateid,accountbank.bankaccountnumber bankaccountnumber," +
            "accountbank.acctname acctname,currency.id currency,";

    private final List<QFilter> filters;
    private final Map<String, Object> paramMap;

    protected AcctStrategy(List<QFilter> filters, Map<String, Object> paramMap) {
        this.filters = filters;
        this.paramMap = paramMap;
    }

    /** 交易实体 */
    protected abstract String getEntity();

    /** 流入金额字段 */
    protected abstract String getInField();

    /** 流出金额字段 */
    protected abstract String getOutField();

    /**
     * 流入（in）与流出（out）的交易；收支方向只选一个时只取该方向。
     */
    public Optional<DataSet> query() {
        // Only a single value without commas narrows the query. A comma-separated value such as
        // ',out,', or an empty one, runs both directions. A single value matching neither 'in' nor
        // 'out' runs none and yields Optional.empty().
        String flow = (String) paramMap.get("filter_flow");
        boolean single = flow != null && !flow.isEmpty() && !flow.contains(",");
        DataSet dataSet = null;
        for (String[] direction : new String[][]{{"in", getInField()}, {"out", getOutField()}}) {
            if (single && !direction[0].equals(flow)) {
                continue;
            }
            // Copied per direction so the amount condition of one direction does not leak into the
            // other query or into the caller's list; a row positive in both fields appears once in
            // each direction.
            List<QFilter> flowFilters = new ArrayList<>(filters);
            flowFilters.add(new QFilter(direction[1], ">", 0));
            DataSet ds = QueryServiceHelper.queryDataSet(getClass().getName(), getEntity(),
                    SELECT + "'" + direction[0] + "' flow," + direction[1] + " amount", flowFilters.toArray(new QFilter[0]), null);
            dataSet = dataSet == null ? ds : dataSet.union(ds);
        }
        return Optional.ofNullable(dataSet);
    }
}
