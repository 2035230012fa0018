/*
 * Converts the report parameter map into query filters: one org-level filter for account queries,
 * and an array of filters on transaction fields. Both are built from the same parameter names
 * through addIn, which accepts either picked base data or a plain id list.
 */
package kd.tmc.am.report.bankacct.helper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 报表过滤条件帮助类
 */
public class QingRptFilterParamHelper {

    /**
     * 组织过滤：所属组织 filter_company_id、开户组织 filter_openorg；都未选时返回 null。
     */
    public static QFilter initOrgFilter(Map<String, Object> paramMap) {
        List<QFilter> filters = new ArrayList<>(2);
        addIn(filters, "company", paramMap.get("filter_company_id"));
        addIn(filters, "openorg", paramMap.get("filter_openorg"));
        QFilter filter = null;
        for (QFilter f : filters) {
            // Combined with and, so both organisation lists must match when both are set.
            filter = filter == null ? f : filter.and(f);
        }
        return filter;
    }

    /**
     * 交易（明细或日记账）过滤：组织、开户组织、银行、账户、币种及日期范围。
     */
    public static QFilter[] initBankAcctFilter(Map<String, Object> paramMap) {
        List<QFilter> filters = new ArrayList<>(7);
        addIn(filters, "company", paramMap.get("filter_company_id"));
        // On transactions the opening organisation, bank and account are reached through the
        // accountbank reference, unlike the direct openorg in initOrgFilter.
        addIn(filters, "accountbank.openorg", paramMap.get("filter_openorg"));
        addIn(filters, "accountbank.bank", paramMap.get("filter_bank"));
        addIn(filters, "accountbank", paramMap.get("filter_bankacct"));
        addIn(filters, "currency", paramMap.get("filter_currency"));
        // Both dates must be java.util.Date values when present, and both bounds are inclusive.
        Date startDate = (Date) paramMap.get("filter_startdate");
        if (startDate != null) {
            filters.add(new QFilter("bizdate", ">=", startDate));
        }
        Date endDate = (Date) paramMap.get("filter_enddate");
        if (endDate != null) {
            filters.add(new QFilter("bizdate", "<=", endDate));
        }
        return filters.toArray(new QFilter[0]);
    }

    /** 多选基础资料取其 id，id 列表原样使用；为空时不加条件。 */
    private static void addIn(List<QFilter> filters, String field, Object value) {
        if (value instanceof DynamicObjectCollection) {
            // Picked base data is reduced to its primary keys before the in-condition is built.
            value = ((DynamicObjectCollection) value).stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        }
        if (!EmptyUtil.isEmpty(value)) {
            filters.add(new QFilter(field, "in", value));
        }
    }
}
