/*
 * Builds the data set for a report of the bank-enterprise interface functions set up on bank
 * accounts. query gathers the platform's common filters, the single filter built by
 * initBankAcctFilter from the form parameters, optional company ids and two fixed conditions, and
 * passes the list to BankFunctionHelper.upgrade. It then reads am_accountbank and sorts the result
 * by company and account. initBankAcctFilter starts from the organization filter and ANDs on each
 * non-empty selection, taking the bank part from initFinOrgFilter. The parameter map produced by
 * transQueryParam is the only state these methods share.
 */
package kd.tmc.am.report.bankacct.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.am.common.helper.BankFunctionHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

/**
 * @description: 银企互联功能清单 报表数据查询插件
 */
public class AcctBankFunctionDataListPlugin extends AbstractTmcListDataPlugin {

    /**
     * Keys into the parameter map; each multi-select value is cast to a DynamicObjectCollection
     * whose rows must carry an "id".
     */
    private static final String FILTER_ACCT_PURPOSE = "filter_acctpurpose";
    private static final String FILTER_BANK_CARE = "filter_bankcare";
    private static final String FILTER_BANK = "filter_bank";
    private static final String FILTER_ACCOUNT = "filter_account";
    private static final String FILTER_CURRENCIES = "filter_currencies";
    private static final String FILTER_ISCLOSED = "filter_isclosed";

    /**
     * Selects account header fields together with fields of the "entry" rows, aliased to the
     * report's column names.
     */
    protected final static String SELECT = "company.name as company," +
            "company.id as companyid," +
            "openorg.name as openorg," +
            "id as bankacctid," +
            "bankaccountnumber," +
            "name," +
            "acctname ," +
            "bank.name as bank," +
            "bank.bebank.name as bebank," +
            "opendate," +
            "defaultcurrency," +
            "entry.e_bankfunction as bankfunction," +
            "entry.e_predictopendate as predictopendate," +
            "entry.e_actualopendate as actualopendate," +
            "entry.e_billinfo as billinfo";


    /**
     * Applied after the query: company id first, then account id ascending.
     */
    protected static final String[] ORDERS = {"companyid", "bankacctid asc"};

    @Override
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {

        Map<String, QFilter> commFilter = param.getFilter().getCommFilter();
        Map<String, Object> paramMap = this.transQueryParam(param);
        QFilter[] filter = initBankAcctFilter(paramMap);

        // The size is only an initial capacity; the custom filter, company ids and fixed
        // conditions are appended after the common filters.
        List<QFilter> filters = new ArrayList<>(commFilter.size());
        for (Map.Entry<String, QFilter> entry : commFilter.entrySet()) {
            filters.add(entry.getValue());
        }
        filters.addAll(Arrays.asList(filter));
        // The company restriction is added only when transQueryParam produced a non-empty "orgids"
        // value.
        if(!EmptyUtil.isEmpty(paramMap.get("orgids"))){
            filters.add(new QFilter("company.id","in",paramMap.get("orgids")));
        }

        // Only accounts flagged for the bank interface are reported, and only their entries whose
        // e_enable is true.
        filters.add(new QFilter("issetbankinterface","=",true));
        filters.add(new QFilter("entry.e_enable","=",true));
        // upgrade is called once every condition is in the list, and the array passed to the query
        // is taken from the list only after that call.
        BankFunctionHelper.upgrade(filters);
        return QueryServiceHelper.queryDataSet(
                "am_accountbank", "am_accountbank",
                SELECT,
                filters.toArray(new QFilter[0]), null).orderBy(ORDERS);
    }


    /**
     * Returns a one-element array whose filter carries every condition ANDed together; a selection
     * that is missing or empty adds nothing.
     */
    public static QFilter[] initBankAcctFilter(Map<String, Object> paramMap) {
        // 过滤前端界面框上的条件
        // 组织过滤条件
        QFilter filter = QingRptFilterParamHelper.initOrgFilter(paramMap);
        // With no organization filter, a constant comparison gives a non-null filter for the later
        // and calls to attach to.
        if (filter == null) {
            filter = new QFilter("'1'", "=", "1");
        }

        // 账户用途
        List<Long> acctPurposeIds = new ArrayList<>();
        // For example, purposes with ids 10 and 20 produce acctproperty.id in [10, 20].
        if (!EmptyUtil.isEmpty(paramMap.get(FILTER_ACCT_PURPOSE))) {
            DynamicObjectCollection acctPurposes = (DynamicObjectCollection) paramMap.get(FILTER_ACCT_PURPOSE);
            for (DynamicObject acctPurpose : acctPurposes) {
                acctPurposeIds.add(acctPurpose.getLong("id"));
            }
        }
        if (!acctPurposeIds.isEmpty()) {
            filter.and(new QFilter("acctproperty.id", "in", acctPurposeIds));
        }

        QFilter finOrgFilter = initFinOrgFilter(paramMap);
        if (finOrgFilter != null) {
            filter.and(finOrgFilter);
        }

        // 绑定账户
        List<Long> bankacctIds = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get(FILTER_ACCOUNT))) {
            DynamicObjectCollection bankaccts = (DynamicObjectCollection) paramMap.get(FILTER_ACCOUNT);
            for (DynamicObject bankacct : bankaccts) {
                bankacctIds.add(bankacct.getLong("id"));
            }
        }
        if (!bankacctIds.isEmpty()) {
            filter.and(new QFilter("id", "in", bankacctIds));
        }

        // 是否已销户
        if ("1".equals(paramMap.get(FILTER_ISCLOSED))) {
            filter.and("acctstatus", "=", "closed");
        }

        // 币种
        List<Long> currencyIds = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get(FILTER_CURRENCIES))) {
            DynamicObjectCollection currencies = (DynamicObjectCollection) paramMap.get(FILTER_CURRENCIES);
            for (DynamicObject currency : currencies) {
                currencyIds.add(currency.getLong("id"));
            }
        }
        if (!currencyIds.isEmpty()) {
            // Currency is matched through fbasedataid, so an account is kept when any of its
            // currencies is among the selected ids.
            filter.and(new QFilter("currency.fbasedataid.id", "in", currencyIds));
        }
        return new QFilter[]{filter};
    }

    /**
     * Returns null when neither a bank category nor a bank is selected. When both are selected,
     * the two in-conditions are ANDed, so an account's bank must be one of the chosen banks and
     * also belong to one of the chosen categories.
     */
    private static QFilter initFinOrgFilter(Map<String, Object> paramMap) {
        QFilter filter = null;
        List<Long> bankIds = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get(FILTER_BANK_CARE))) {
            for (DynamicObject bank : (DynamicObjectCollection) paramMap.get(FILTER_BANK_CARE)) {
                bankIds.add(bank.getLong("id"));
            }
        }
        if (!bankIds.isEmpty()) {
            filter = new QFilter("bank.bank_cate.id", "in", bankIds);
        }
        List<Long> finorgIds = new ArrayList<>();
        if (!EmptyUtil.isEmpty(paramMap.get(FILTER_BANK))) {
            for (DynamicObject finorginfo : (DynamicObjectCollection) paramMap.get(FILTER_BANK)) {
                finorgIds.add(finorginfo.getLong("id"));
            }
        }
        if (!finorgIds.isEmpty()) {
            if (filter == null) {
                filter = new QFilter("bank.id", "in", finorgIds);
            } else {
                filter.and(new QFilter("bank.id", "in", finorgIds));
            }
        }
        return filter;
    }
}
