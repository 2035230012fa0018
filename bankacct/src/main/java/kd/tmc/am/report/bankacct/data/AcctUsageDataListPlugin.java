/*
 * Produces bank account usage statistics. query builds the account filter from the form parameters
 * and picks ConcreteStrategyDetail or ConcreteStrategyJournal according to the chosen data source
 * to fetch the transaction rows. exchangeRate then adds amounts in the report currency. For "org"
 * and "orgview" query types, getTreeDataSet groups the rows and rolls them up along an
 * organization tree before sorting. The static maps tell AcctDataListHelper which grouped columns
 * become the tree's row id and organization name.
 */
package kd.tmc.am.report.bankacct.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.JoinType;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.tmc.am.report.bankacct.data.usage.ConcreteStrategyDetail;
import kd.tmc.am.report.bankacct.data.usage.ConcreteStrategyJournal;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.am.report.bankacct.helper.QingRptFilterParamHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

public class AcctUsageDataListPlugin extends AbstractTmcListDataPlugin {
    /**
     * Maps a grouped column to the tree column it fills: company columns for the "company"
     * dimension, opening-organization columns for "openorg".
     */
    private static final Map<String, String> V_TREE_BASE_COMPANY_MAP = new HashMap<>(3);
    private static final Map<String, String> V_TREE_BASE_OPEN_ORG_MAP = new HashMap<>(3);

    static {
        V_TREE_BASE_COMPANY_MAP.put("company", "orgname");
        V_TREE_BASE_COMPANY_MAP.put("companyid", "rowid");
        V_TREE_BASE_OPEN_ORG_MAP.put("openorg", "orgname");
        V_TREE_BASE_OPEN_ORG_MAP.put("openorgid", "rowid");
    }

    @Override
    public DataSet query(ReportQueryParam param, Object obj) throws Throwable {
        //预处理基础过滤条件参数
        //common filter
        Map<String, QFilter> commFilter = param.getFilter().getCommFilter();
        Map<String, Object> paramMap = this.transQueryParam(param);
        //多选收支方向只有一个有效值时，转为单值
        if (!EmptyUtil.isEmpty(paramMap.get("filter_flow"))) {
            String[] flow = ((String) paramMap.get("filter_flow")).split(",");
            List<String> flowList = Arrays.stream(flow).filter(f -> !EmptyUtil.isEmpty(f)).collect(Collectors.toList());
            if (flowList.size() == 1) {
                paramMap.put("filter_flow", flowList.get(0));
            }
        }
        //my filter
        QFilter[] filter = QingRptFilterParamHelper.initBankAcctFilter(paramMap);
        List<QFilter> filters = new ArrayList<>(commFilter.size());
        //common filter
        for (Map.Entry<String, QFilter> entry : commFilter.entrySet()) {
            filters.add(entry.getValue());
        }
        //add my filter
        filters.addAll(Arrays.asList(filter));
        if (!EmptyUtil.isEmpty(paramMap.get("orgids"))) {
            filters.add(new QFilter("company.id", "in", paramMap.get("orgids")));
        }
        // The dimension is given both to the strategy and to getTreeDataSet; only "company" and
        // "openorg" lead to a tree roll-up.
        String statDimension = (String) paramMap.get("filter_statdim"); // 统计维度
        //支持两个数据源
        DataSet dataSet = null;
        //CONCRETE_STRATEGY 1、交易明细 bei_transdetail
        if ("bei_transdetail".equals(paramMap.get("filter_data_sources"))) {
            AcctStrategy detail = new ConcreteStrategyDetail(filters, paramMap, statDimension);
            dataSet = detail.query().get();
        }
        //CONCRETE_STRATEGY 2、银行日记账 cas_bankjournal
        else if ("cas_bankjournal".equals(paramMap.get("filter_data_sources"))) {
            AcctStrategy journal = new ConcreteStrategyJournal(filters, paramMap, statDimension);
            dataSet = journal.query().get();
        }
        // A data source that matches neither option returns null before any conversion.
        if (dataSet == null) return null;
        //----------add field -> 按汇率折算报表币种金额
        dataSet = exchangeRate(dataSet, (DynamicObject) paramMap.get("filter_report_currency"), (DynamicObject) paramMap.get("filter_rate_table"));
        //---------组织树逻辑
        //这里面分“组织分析视图”和“组织”两种情况。
        //组织
        if ("org".equals(paramMap.get("filter_querytype"))) {
            //通过有权限组织ID,按树层级明细显示和汇总同时显示。
            List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am", "am_acctusagerpt", "47150e89000000ac");
            dataSet = getTreeDataSet(dataSet, statDimension, null, orgIdList);
            //按树排序“longnumber asc”,银行类别"bankcateid desc",按流出、流入分组"flow",按笔数和大小(金额)"stroke_count desc","amount desc"
            dataSet = dataSet.orderBy(new String[]{"longnumber", "bankcateid desc", "flow", "stroke_count desc", "amount desc"});
        }
        //组织分析视图
        else if ("orgview".equals(paramMap.get("filter_querytype"))) {
            Long companyViewId = (Long) paramMap.get("companyviewnum");
            dataSet = getTreeDataSet(dataSet, statDimension, companyViewId, null);
            dataSet = dataSet.orderBy(new String[]{"longnumber", "bankcateid desc", "flow", "stroke_count desc", "amount desc"});
        }
        return dataSet;
    }


    /**
     * 按统计维度分组计数，并按组织树汇总。
     */
    private DataSet getTreeDataSet(DataSet dataSet, String statDimension, Long companyViewId, List<Long> orgIdList) {

        //统计字段
        StringBuilder select = new StringBuilder("company,companyid,openorg,openorgid,bank,bank_id,bankcateid,bankaccountnumber,acctname,currency,report_currency,flow,amount,report_amount");
        // stroke_count is the only statistic column handed to AcctDataListHelper for tree totals.
        List<String> statList = Collections.singletonList("stroke_count");
        //统计维度树的分组字段：(开户)组织、银行、账户、流进流出、交易货币、报表币种
        List<String> bankAccountGroup = new ArrayList<>();
        // Every listed field but amount and report_amount is a group key, so stroke_count counts the
        // flows of an account in one direction and the two amounts are summed over them.
        bankAccountGroup.addAll(Arrays.asList(select.toString().split(",")));
        bankAccountGroup.removeAll(Arrays.asList("amount", "report_amount"));

        // 只select计算需要用到的字段
        DataSet bizDs = dataSet.select(select.toString());
        // groupBy 统计维度分组字段
        GroupbyDataSet groupby = bizDs.groupBy(bankAccountGroup.toArray(new String[0]));
        // Example: three outflows of 100, 50 and 25 on one account in one currency become a single
        // row with stroke_count 3 and amount 175.
        groupby.sum("amount");
        groupby.sum("report_amount");
        groupby.count("stroke_count");
        bizDs = groupby.finish();
        //组织维度字段（标准）
        if ("company".equals(statDimension)) {
            //rowid->组织ID、orgname->组织名称
            Map<String, String> vTreeBaseMap = V_TREE_BASE_COMPANY_MAP;//基础数据字段
            Map<String, String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList, vTreeBaseMap);
            // query passes exactly one of companyViewId and orgIdList, leaving the other null;
            // tree nodes are matched on rowid against companyid.
            bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "companyid", statList, vTreeBaseMap, vbizBaseMap, companyViewId, orgIdList);
            //汇总行
            bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);

        }
        //开户组织维度字段（标准）
        else if ("openorg".equals(statDimension)) {
            //rowid->开户组织ID、orgname->组织名称
            Map<String, String> vTreeBaseMap = V_TREE_BASE_OPEN_ORG_MAP;//基础数据字段
            Map<String, String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList, vTreeBaseMap);
            // Same roll-up as the company branch, but keyed on the opening organization id.
            bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "openorgid", statList, vTreeBaseMap, vbizBaseMap, companyViewId, orgIdList);
            //汇总行
            bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);
        }
        // 其他维度直接返回分组结果
        return bizDs;
    }

    /**
     * 按汇率表将金额折算为报表币种。
     *
     * @param reportCurrency 报表币种
     * @param rateTable      汇率表
     */
    private DataSet exchangeRate(DataSet dataSet, DynamicObject reportCurrency, DynamicObject rateTable) {

        // A copy is taken so that dataSet itself can still be joined with the rates afterwards;
        // distinct leaves one row per transaction currency.
        DataSet currencyDataSet = dataSet.copy().select("currency").distinct();
        // Read only for its row metadata, so the builder's rate rows have the orgcur and excval
        // columns used in the join.
        DataSet exrateTreeDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_exrate_tree",
                "orgcur,excval", null, "");
        Algo algo = Algo.create(this.getClass().getName());
        DataSetBuilder datasetBuilder = algo.createDataSetBuilder(exrateTreeDataSet.getRowMeta());
        // 遍历每条数据的币种，根据汇率表id，查询汇率。
        for (Row row : currencyDataSet) {
            // The rate is looked up for the current moment, from this currency to the report
            // currency, in the selected rate table.
            Map<String, Object> exchangeRateByRules = BaseDataServiceHelper.getExchangeRateMap(
                    row.getLong("currency"), reportCurrency.getLong("id"), rateTable.getLong("id"), Calendar.getInstance().getTime());
            // With no rate found, the defaults are a rate of 1 and a direct quote, so amounts pass
            // through unchanged.
            BigDecimal exchangeRate = BigDecimal.ONE.setScale(10);
            boolean quoteType = false;
            if (exchangeRateByRules.get("exchangeRate") != null) {
                exchangeRate = (BigDecimal) exchangeRateByRules.get("exchangeRate");
            }
            if (exchangeRateByRules.get("quoteType") != null) {
                quoteType = (Boolean) exchangeRateByRules.get("quoteType");
            }
            BigDecimal rate;
            // Example: an exchangeRate of 7.1 with quoteType true gives 1 / 7.1, rounded up at 10
            // places, which is 0.1408450705.
            if (quoteType) {
                // quoteType true: 1 / exchangeRate = 折算汇率
                rate = BigDecimal.ONE.divide(exchangeRate, 10, RoundingMode.UP);
            } else {
                // quoteType false: exchangeRate = 折算汇率
                rate = exchangeRate.setScale(10, RoundingMode.UP);
            }
            Object[] rowData = new Object[]{row.getLong("currency"), rate};
            datasetBuilder.append(rowData);
        }
        DataSet rateDataSet = datasetBuilder.build();
        // Every original column is kept, and excval is appended after them.
        String[] leftSelector = Arrays.stream(dataSet.getRowMeta().getFields()).map(Field::getAlias).toArray(String[]::new);
        // 将 原数据与汇率数据进行关联
        dataSet = dataSet.join(rateDataSet, JoinType.LEFT).on("currency", "orgcur").select(leftSelector, new String[]{"excval"}).finish();
        // Example: amount 1000 at excval 0.1408450705 gives report_amount 140.8450705;
        // report_currency is the same id on every row.
        dataSet = dataSet.addField("amount * excval", "report_amount").addField(reportCurrency.getString("id"), "report_currency");
        return dataSet;
    }
}
