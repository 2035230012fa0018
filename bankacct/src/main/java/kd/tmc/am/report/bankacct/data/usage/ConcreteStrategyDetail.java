/*
 * Supplies the bank transaction detail entity to the usage query, reading its credit amount as
 * inflow and its debit amount as outflow, the opposite pairing to the journal strategy.
 */
package kd.tmc.am.report.bankacct.data.usage;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.tmc.am.report.bankacct.data.AcctStrategy;

/**
 * 交易明细数据源：贷方为流入，借方为流出。
 */
public class ConcreteStrategyDetail extends AcctStrategy {

    public ConcreteStrategyDetail(List<QFilter> filters, Map<String, Object> paramMap, String statDimension) {
        super(filters, paramMap);
    }

    @Override
    protected String getEntity() {
        return "bei_transdetail";
    }

    @Override
    protected String getInField() {
        return "creditamount";
    }

    @Override
    protected String getOutField() {
        return "debitamount";
    }
}
