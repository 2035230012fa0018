// Stand-in for the host platform, not the real thing.
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import host.Store;
import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    /**
     * The rate from one currency to another in the rate table on the date (the stored bd_exrate_tree
     * row effective latest), as exchangeRate and quoteType (true: indirect); empty when there is none.
     */
    public static Map<String, Object> getExchangeRateMap(long orgCurId, long curId, long exRateTableId, Date date) {
        Map<String, Object> rate = new HashMap<>();
        if (orgCurId == curId) {
            rate.put("exchangeRate", BigDecimal.ONE);
            rate.put("quoteType", false);
            return rate;
        }
        QFilter filter = new QFilter("exctable", "=", exRateTableId).and("orgcur", "=", orgCurId).and("cur", "=", curId)
                .and("effectdate", "<=", date);
        Store.load("bd_exrate_tree", filter.toArray()).stream().max(Comparator.comparing(r -> r.getDate("effectdate"))).ifPresent(r -> {
            rate.put("exchangeRate", r.getBigDecimal("excval"));
            rate.put("quoteType", r.getBoolean("quotetype"));
        });
        return rate;
    }
}
