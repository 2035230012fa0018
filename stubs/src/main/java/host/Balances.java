// Stand-in for the other apps' balance services (bank-interconnect and cash), computed in memory; not the real thing.
package host;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;

public final class Balances {
    private Balances() {
    }

    /**
     * The balances up to the date of the accounts of the orgs (in the currencies, all when none are
     * given), keyed "orgid-acctid-currencyid": a transaction detail counts credit less debit, a
     * journal debit less credit. Params: orgIds, account ids, currency ids, date.
     */
    public static Map<String, BigDecimal> of(String entity, Object[] params) {
        Collection<?> currencies = (Collection<?>) params[2];
        QFilter[] filters = {new QFilter("accountbank.company", "in", params[0]), new QFilter("accountbank", "in", params[1]),
                currencies.isEmpty() ? null : new QFilter("currency", "in", currencies), new QFilter("bizdate", "<=", (Date) params[3])};
        Map<String, BigDecimal> result = new LinkedHashMap<>();
        for (Row r : Store.query(entity, "accountbank.company org,accountbank acct,currency cur,debitamount,creditamount", filters, null)) {
            BigDecimal in = r.getBigDecimal("bei_transdetail".equals(entity) ? "creditamount" : "debitamount");
            BigDecimal out = r.getBigDecimal("bei_transdetail".equals(entity) ? "debitamount" : "creditamount");
            BigDecimal amount = (in == null ? BigDecimal.ZERO : in).subtract(out == null ? BigDecimal.ZERO : out);
            result.merge(r.get("org") + "-" + r.get("acct") + "-" + r.get("cur"), amount, BigDecimal::add);
        }
        return result;
    }
}
