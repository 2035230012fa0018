/*
 * Supplies the bank journal entity to the usage query, reading its debit amount as inflow and its
 * credit amount as outflow, the opposite pairing to the transaction detail strategy.
 */
package kd.tmc.am.report.bankacct.data.usage;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;
import kd.tmc.am.report.bankacct.data.AcctStrategy;

/**
 * 银行日记账数据源：借方为流入，贷方为流出。
 */
public class ConcreteStrategyJournal extends AcctStrategy {

    public ConcreteStrategyJournal(List<QFilter> filters, Map<String, Object> paramMap, String statDimension) {
        super(filters, paramMap);
    }

    @Override
    protected String getEntity() {
        return "cas_bankjournal";
    }

    @Override
    protected String getInField() {
        return "debitamount";
    }

    @Override
    protected String getOutField() {
        return "creditamount";
    }
}
