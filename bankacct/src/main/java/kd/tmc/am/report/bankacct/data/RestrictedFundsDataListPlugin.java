/*
 * Builds the restricted-funds report by reading completed records from am_restrictedfundsmanager
 * in three passes. The passes are partial restrictions, whole-account restrictions and lifts after
 * the statistic date, and each pass is summed by account. The first pass must run before the lift
 * pass because it fills srcBillNos, which limits lifts to the bills that pass returned.
 * Whole-account restrictions get their amount from per-account balances fetched from a balance
 * service chosen by each org's AM parameter. The merged rows are converted to the report currency,
 * optionally arranged into an org tree, and sorted by org and bank.
 */
package kd.tmc.am.report.bankacct.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.report.data.AbstractTmcListDataPlugin;

public class RestrictedFundsDataListPlugin extends AbstractTmcListDataPlugin {
    private static final Log logger = LogFactory.getLog(RestrictedFundsDataListPlugin.class);
    /**
     * Tells the org-tree helper which result columns hold the org name and the org id; orgid is
     * mapped onto the tree's rowid column.
     */
    private static final Map<String, String> V_TREE_BASE_COMPANY_MAP = new HashMap<>(3);
    /**
     * %d is filled with the report currency id; amount comes from unrestrictedamt, and
     * reportcurrencyamt and date are placeholders filled in later. Unlike the lift list, this list
     * also reads issetbankinterface, which the whole-account pass needs to pick a balance service.
     */
    private static final String Add_SELECTEDFIELDS = "org.name orgname,org.id orgid,bankacct.id bankacct,bankacct.acctname acctname,bankacct.bank.id bank,bankacct.acctproperty.id acctproperty,bankacct.accttype accttype," +
            "bankacct.issetbankinterface issetbankinterface,bankacct.acctstyle acctstyle,currency.id currencyid,%d reportcurrency,unrestrictedamt amount,0.00 reportcurrencyamt,actualliftdate,'' date,billno,isallrestricted";
    /**
     * Lift records take amount from thistimeunblockamt and expose srcbillno as billno. This list
     * has one column fewer than the restriction list, but both results are grouped to the same
     * columns before the union.
     */
    private static final String Lift_SELECTEDFIELDS = "org.name orgname,org.id orgid,bankacct.id bankacct,bankacct.acctname acctname,bankacct.bank.id bank,bankacct.acctproperty.id acctproperty,bankacct.accttype accttype," +
            "bankacct.acctstyle acctstyle,currency.id currencyid,%d reportcurrency,thistimeunblockamt amount,0.00 reportcurrencyamt,actualliftdate,'' date,srcbillno billno,isallrestricted";

    static {
        V_TREE_BASE_COMPANY_MAP.put("orgname", "orgname");
        V_TREE_BASE_COMPANY_MAP.put("orgid", "rowid");
    }

    /**
     * Shared between passes: the partial-restriction pass stores its bill numbers here, and the
     * later lift query filters srcbillno against them, so it must be set first.
     */
    private List<String> srcBillNos = new ArrayList<>();

    /**
     * Runs the three passes in a fixed order, unions them and sums amount again so each account
     * has one row. It then fills reportcurrencyamt and, for the "org" and "orgview" query types,
     * wraps the rows in an org tree.
     */
    @Override
    public DataSet query(ReportQueryParam param, Object o) throws Throwable {
        DataSet bizDs = null;
        Map<String, Object> paramMap = transQueryParam(param);
        //生成拼装查询范围
        QFilter[] filters = getQFilters(paramMap, "1", null,false);
        // Pass one covers partial restrictions (isallrestricted = 0) in force on the statistic
        // date, and as a side effect it records their bill numbers in srcBillNos.
        DataSet addFundsData = getRestrictedFundsData(paramMap, filters, Add_SELECTEDFIELDS, "1",false);

        // Pass two covers whole-account restrictions still active on the date. Their amounts are
        // replaced by account balances, so srcBillNos is left as it is.
        filters = getQFilters(paramMap, "1", null,true);
        DataSet allRestrictedData = getRestrictedFundsData(paramMap, filters, Add_SELECTEDFIELDS, "1",true);

        // Pass three covers lifts dated after the statistic date, and only for bills found in pass
        // one.
        filters = getQFilters(paramMap, "2", srcBillNos,false);
        DataSet liftFundsData = getRestrictedFundsData(paramMap, filters, Lift_SELECTEDFIELDS, "2",false);

        // The union works because every pass returns the same twelve grouping columns plus amount.
        DataSet result = addFundsData.union(liftFundsData).union(allRestrictedData);
        bizDs = result.groupBy(new String[]{"orgid", "orgname", "bankacct", "acctname", "bank",
                "acctproperty", "currencyid", "date", "reportcurrency","accttype","acctstyle", "reportcurrencyamt"}).sum("amount", "amount").finish();
        //报表币汇率换算
        BigDecimal rate = getRate(paramMap);
        // reportcurrencyamt is 0.00 for every row until this step. For example, an amount of 100
        // with a rate of 0.25 gives 25. The rate goes into the expression as a float.
        bizDs = bizDs.updateField("reportcurrencyamt", "amount*" + rate.floatValue());
        //树表归类
        if ("org".equals(paramMap.get("filter_querytype"))) {
            //人员权限（组织）
            List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am", "am_restrictedfundsrpt", "47150e89000000ac");
            // In the "org" view the tree is limited to orgs the user may see for
            // am_restrictedfundsrpt. In "orgview" it is built from the chosen company view
            // instead.
            bizDs = getTreeDataSet(bizDs, null, orgIdList, paramMap);
        } else if ("orgview".equals(paramMap.get("filter_querytype"))) {
            //组织视图
            DynamicObject compview = (DynamicObject) paramMap.get("filter_compview");
            // Without a chosen company view, 0 is passed as the view id.
            Long companyViewId = 0L;
            if (compview != null) {
                companyViewId = (Long) compview.getPkValue();
            }
            bizDs = getTreeDataSet(bizDs, companyViewId, null, paramMap);
        }
        // Any other query type skips the tree and gets only this sort.
        bizDs = bizDs.orderBy(new String[]{"orgid","bank"});
        return bizDs;
    }

    //获取树表集
    private DataSet getTreeDataSet(DataSet dataSet, Long companyViewId, List<Long> orgIdList, Map<String, Object> paramMap) {
        // Fills the date and report currency on the helper's default row values so that tree rows
        // added for orgs carry the same statistic date and currency as data rows. The tree is then
        // summed on reportcurrencyamt.
        DataSet bizDs = dataSet.copy();
        Date restrictedDate = (Date) paramMap.get("filter_date");
        String strRestrictedDate = new SimpleDateFormat("yyyy-MM-dd").format(restrictedDate);
        long reportCurrencyId = 0;
        DynamicObject reportCurrencyDy = (DynamicObject) paramMap.get("filter_reportcurrency");
        if (reportCurrencyDy != null) {
            reportCurrencyId = Long.parseLong(reportCurrencyDy.getPkValue().toString());
        }
        List<String> statList = new ArrayList<>();
        statList.add("reportcurrencyamt");
        Map<String, String> baseCompanyMap = V_TREE_BASE_COMPANY_MAP;
        Map<String, String> vbizBaseMap = AcctDataListHelper.getBizBaseMap(bizDs, statList, baseCompanyMap);
        vbizBaseMap.put("date", "'" + strRestrictedDate + "'");
        vbizBaseMap.put("reportcurrency", String.valueOf(reportCurrencyId));
        bizDs = AcctDataListHelper.getBizDsWithOrgTree(bizDs, "rowid", "orgid", statList, baseCompanyMap, vbizBaseMap, companyViewId, orgIdList);
        bizDs = AcctDataListHelper.getSumDataSet(bizDs, statList, true, this);
        return bizDs;
    }

    //查询资金受限数据并按账户汇总
    private DataSet getRestrictedFundsData(Map<String, Object> paramMap, QFilter[] filters, String vSelectFields, String type,Boolean isAllRestricted) {
        // Queries one pass of records and groups them by account, currency and the placeholder
        // columns. Amounts are divided by the statistical-unit parameter, and the date column is
        // stamped with the statistic date as yyyy-MM-dd. filter_date must be present, because it
        // is formatted here without a null check.
        long reportCurrencyId = 0;
        DynamicObject reportCurrencyDy = (DynamicObject) paramMap.get("filter_reportcurrency");
        if (reportCurrencyDy != null) {
            reportCurrencyId = Long.parseLong(reportCurrencyDy.getPkValue().toString());
        }
        Date restrictedDate = (Date) paramMap.get("filter_date");
        String strRestrictedDate = new SimpleDateFormat("yyyy-MM-dd").format(restrictedDate);
        String calUnits = (String) paramMap.get("filter_statisticalunits");
        getRate(paramMap);
        //根据过滤条件查询明细数据
        String selectFields = String.format(vSelectFields, reportCurrencyId);
        // The report currency id is written into the %d slot of the select list, so every row
        // carries it as a constant.
        DataSet detailDataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "am_restrictedfundsmanager", selectFields, filters, null);
        DataSet copy = detailDataSet.copy();
        //add情况包含全部冻结
        if(type.equalsIgnoreCase("1")){

            //isAllRestricted为true不需要获取srcbillno
            if(!isAllRestricted){
                // Only the partial-restriction pass overwrites srcBillNos. The whole-account call
                // leaves the list from the earlier pass for the lift query.
                srcBillNos = getStringProperty(detailDataSet,"billno");
            }
            //获取全部冻结的账户信息
            DataSet bankInfoDs = detailDataSet.filter("isallrestricted = true")
                    .select("orgid,bank,bankacct,issetbankinterface,currencyid");
            // The org list can repeat an id, once per whole-account row. If it is empty, no
            // parameters are loaded and no balances are fetched.
            List<Long> orgId = getLongProperty(bankInfoDs,"orgid");
            if(orgId!=null&&orgId.size()>0){
                copy = addAllRestrictedData(copy, bankInfoDs, orgId, paramMap);
            }
        }
        // Balance rows added by addAllRestrictedData are grouped together with the record rows
        // here, so they are summed into the same account row.
        DataSet bizDs = copy.groupBy(new String[]{"orgid", "orgname", "bankacct","acctname", "bank", "acctproperty",
                "currencyid", "date", "reportcurrency","accttype","acctstyle", "reportcurrencyamt"}).sum("amount", "amount").finish();
        // The divisor is spliced in as text. For example, "10000" turns 25000 into 2.5.
        bizDs = bizDs.updateField("amount", "amount/" + calUnits)
                .updateField("date", "'" + strRestrictedDate + "'");
        return bizDs;
    }

    /**
     *
     * @param copy 原始数据
     * @param bankInfoDs  data:orgid,bank,bankacct,issetbankinterface,currencyid
     * @param orgIds  data:orgid
     * @param paramMap  查询参数
     * @return 补充全部冻结账户余额后的数据
     */
    private DataSet addAllRestrictedData(DataSet copy, DataSet bankInfoDs, List<Long> orgIds,Map<String, Object> paramMap) {
        //查询组织下参数设置是否接入全部冻结接口的数据
        AppParam appParam = new AppParam();
        // Loads the AM app parameters of every org that has a whole-account restriction and sorts
        // accounts into two lists. beiList holds accounts sent to the tmc/bei getBalanceBatch
        // service, and casList holds those sent to the fi/cas getJournalBalanceBatch service. Each
        // result is merged back into copy by addNewRows.
        appParam.setAppId(TmcAppEnum.AM.getId());
        Map<String,Map<String,Object>> orgParamMap =SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(appParam,orgIds);

        List<Long> beiList = new ArrayList<>();
        List<Long> casList = new ArrayList<>();
        // currencyId appears only in the log message for the journal-balance call.
        List<Long> currencyId = getLongProperty(bankInfoDs,"currencyid");
        for (Map.Entry<String,Map<String,Object>> orgParam:orgParamMap.entrySet()) {
            String orgId = orgParam.getKey();
            Map<String, Object> sysParam = orgParam.getValue();
            // acctallrestrictedgetdata must be set for every returned org, because toString is
            // called on it with no null check.
            String type = sysParam.get("acctallrestrictedgetdata").toString();
            // With "bei", each account of the org goes to the bank-interface service only if the
            // account has issetbankinterface set. Otherwise it falls back to the journal balance.
            // This loop does not remove duplicate account ids.
            if(type.equalsIgnoreCase("bei")){
                DataSet bankInfoCopy = bankInfoDs.copy();
                for (Row row : bankInfoCopy) {
                    long rowOrgId = row.getLong("orgid");
                    if(Long.parseLong(orgId)==rowOrgId){
                        boolean isSetBankInterface = row.getBoolean("issetbankinterface");
                        long bankAcctId = row.getLong("bankacct");
                        if(isSetBankInterface){
                            beiList.add(bankAcctId);
                        }else {
                            casList.add(bankAcctId);
                        }
                    }
                }
            }else{
                DataSet bankCopy = bankInfoDs.copy();
                // With any other setting, all of the org's accounts use the journal balance.
                // Grouping by bankacct lists each account once.
                DataSet bankIdDs = bankCopy.filter("orgid = "+orgId).groupBy(new String[]{"bankacct"}).finish();
                List<Long> bankIdLs = getLongProperty(bankIdDs,"bankacct");
                casList.addAll(bankIdLs);
            }
        }
        Date endDate = (Date) paramMap.get("filter_date");
        // The balance services receive the statistic date after DateUtils.getDataFormat, the same
        // normalisation used for the date filters.
        endDate = DateUtils.getDataFormat(endDate, false);

        if(beiList.size()>0){
            // The empty list is passed in the currency argument position. Results are keyed
            // orgid-bankacct-currencyid, as addNewRows expects.
            Map<String, BigDecimal> result = (Map<String, BigDecimal>) DispatchServiceHelper.invokeBizService("tmc", "bei", "bankService", "getBalanceBatch", new Object[]{orgIds, beiList, new ArrayList<>(), endDate});
            String msg = "orgId:" + orgIds + ";bankacct:" + beiList + ";date:" + endDate + ";result:" + result;
            logger.info(msg);
            copy = addNewRows(copy,result,beiList);
        }
        if(casList.size()>0){
            Set<Long> orgIdSet = new HashSet<>(orgIds);
            // This service is given the org ids as a Set, while the bank service above gets them
            // as the original List.
            Map<String, BigDecimal> result = (Map<String, BigDecimal>) DispatchServiceHelper.invokeBizService("fi", "cas", "BalanceCountService", "getJournalBalanceBatch", new Object[]{orgIdSet, casList, new ArrayList<>(), endDate});
            String msg = "orgId:" + orgIds + ";bankacct:" + casList +";cur:" + currencyId + ";date:" + endDate + ";result:" + result;
            logger.info(msg);
            copy = addNewRows(copy,result,casList);
        }

        return copy;
    }

    /**
     * For each balance entry, clones one matching whole-account row, sets the balance as its
     * amount and the entry's currency as its currencyid, and appends the clone. Rows are matched
     * in copyTemp, a snapshot taken before any are appended, so a clone can never match a later
     * entry. A null result leaves copy unchanged.
     */
    private DataSet addNewRows(DataSet copy, Map<String, BigDecimal> result, List<Long> acctBankIds) {
        if(result!=null){
            DataSet copyTemp = copy.copy();
            for (Map.Entry<String , BigDecimal> mapEntry :result.entrySet()) {
                String key = mapEntry.getKey();

                // key格式: orgid-bankacct-currencyid
                String[] propertyArr = key.split("-");
                // Skips entries for accounts that were not sent to this service, because both
                // services' results pass through here with different account lists.
                if(!acctBankIds.contains(Long.parseLong(propertyArr[1]))){
                    continue;
                }
                // Only all-restricted rows with amount 0 are cloned. For key "100-200-1" this
                // matches org 100 and account 200, and the clone gets currencyid 1. If no row
                // matches, the filter is empty and nothing is appended.
                String expr = "isallrestricted = true and amount = 0 and orgid = "+propertyArr[0] +" and bankacct = "+propertyArr[1] ;
                BigDecimal amount = mapEntry.getValue();
                String strAmount = mapEntry.getValue().toString();
                // A zero balance with a scale, such as 0E-10, would be written into the expression
                // in exponent form, so any zero becomes plain "0".
                if(BigDecimal.ZERO.compareTo(amount) == 0){
                    strAmount = "0";
                }
                // limit(0, 1) keeps a single template row, so each balance is added at most once
                // per entry.
                DataSet newRow = copyTemp.filter(expr)
                        .limit(0, 1)
                        .updateField("amount", strAmount)
                        .updateField("currencyid",propertyArr[2]);

                // The original zero-amount row stays in place, and the later groupBy on account
                // columns adds the balance into it.
                copy = copy.union(newRow);
            }
        }
        return copy;
    }

    //汇率
    private BigDecimal getRate(Map<String, Object> paramMap) {
        //获取币别转换信息，基准币别与报表币别是同一币别
        long reportCurrencyId = 0;
        // The rate is read as of filter_date from the chosen exchange-rate table; ids that are
        // absent are passed as 0.
        DynamicObject reportCurrencyDy = (DynamicObject) paramMap.get("filter_reportcurrency");
        if (reportCurrencyDy != null) {
            reportCurrencyId = Long.parseLong(reportCurrencyDy.getPkValue().toString());
        }
        long origCurrencyId = 0;
        DynamicObject currencyDy = (DynamicObject) paramMap.get("filter_reportcurrency");
        if (currencyDy != null) {
            origCurrencyId = Long.parseLong(currencyDy.getPkValue().toString());
        }
        Long exrateTableId = 0L;
        DynamicObject exrateTable = (DynamicObject) paramMap.get("filter_exratetable");
        if (exrateTable != null) {
            exrateTableId = Long.parseLong(exrateTable.getPkValue().toString());
        }
        Date restrictedDate = (Date) paramMap.get("filter_date");
        Map<String, Object> exchangeRateByRules = BaseDataServiceHelper.getExchangeRateMap(origCurrencyId, reportCurrencyId, exrateTableId, restrictedDate);
        // If the lookup returns no rate, the default of 1 leaves amounts unchanged.
        BigDecimal exchangeRate = BigDecimal.ONE.setScale(10);
        boolean quoteType = false;
        if (exchangeRateByRules.get("exchangeRate") != null) {
            exchangeRate = (BigDecimal) exchangeRateByRules.get("exchangeRate");
        }
        if (exchangeRateByRules.get("quoteType") != null) {
            quoteType = (Boolean) exchangeRateByRules.get("quoteType");
        }
        BigDecimal rate;
        if (quoteType) {
            // With quoteType true the rate is inverted to 10 decimals, rounding up. For example,
            // an exchange rate of 4 gives 0.25. If the lookup returns no rate, 1 is used.
            rate = BigDecimal.ONE.divide(exchangeRate, 10, RoundingMode.UP);
        } else {
            // A direct quote keeps the rate as given, rounded up to 10 decimals.
            rate = exchangeRate.setScale(10, RoundingMode.UP);
        }
        return rate;
    }

    //除了条件的其余基础构造范围
    private QFilter[] getQFilters(Map<String, Object> paramMap, String type, List<String> srcBillNos,Boolean isAllRestricted) {
        ArrayList<QFilter> filterList = new ArrayList<>();
        // Every pass uses only records with billstatus C and the requested businesstype, where "1"
        // means restriction and "2" means lift.
        QFilter baseQfilter = new QFilter("billstatus", "=", "C");
        baseQfilter.and("businesstype","=",type);
        filterList.add(baseQfilter);

        String queryType = (String) paramMap.get("filter_querytype");
        // filter_querytype must be set, because it is compared without a null check. "orgview"
        // limits records to all orgs in the chosen company view. Any other type uses the selected
        // companies plus the user's authorized orgs.
        if (queryType.equalsIgnoreCase("orgview")) {
            DynamicObject compview = (DynamicObject) paramMap.get("filter_compview");
            if (compview != null) {
                String companyViewNum = compview.getString("number");
                List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
                QFilter qFilter = new QFilter("org.id", "in", allOrgIds);
                filterList.add(qFilter);
            }
        } else {
            List<Object> companyDc = (List<Object>) paramMap.get("filter_company_id");
            if (companyDc != null && companyDc.size() > 0) {
                QFilter qFilter = new QFilter("org.id", "in", companyDc);
                filterList.add(qFilter);
            }
            //获取有权限的组织id
            List<Long> authorizedOrgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), "am", "am_restrictedfundsrpt", "47150e89000000ac");
            // Both org conditions are added, so a record must be in the selection and also in the
            // authorized set.
            if (authorizedOrgIdList.size() > 0) {
                    QFilter qFilter = new QFilter("org.id", "in", authorizedOrgIdList);
                    filterList.add(qFilter);
            } else {
                //没有查询权限时返回空数据集
                QFilter qFilter = new QFilter("org.id", "=", 0);
                // No org has id 0, so a user without authorization gets an empty result.
                filterList.add(qFilter);
            }
        }
        DynamicObjectCollection bankDc = (DynamicObjectCollection) paramMap.get("filter_bank");
        if (bankDc != null && bankDc.size() > 0) {
            List<Long> bankIdList = bankDc.stream().map(y -> Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            QFilter qFilter = new QFilter("bankacct.bank.id", "in", bankIdList);
            filterList.add(qFilter);
        }
        DynamicObjectCollection bankAcctDc = (DynamicObjectCollection) paramMap.get("filter_mulbankacct");
        if (bankAcctDc != null && bankAcctDc.size() > 0) {
            List<Long> bankAcctIdList = bankAcctDc.stream().map(y -> Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            QFilter qFilter = new QFilter("bankacct.id", "in", bankAcctIdList);
            filterList.add(qFilter);
        }
        // Unlike the other collection filters, this one is added even when the collection is
        // empty.
        DynamicObjectCollection currencyDo = (DynamicObjectCollection) paramMap.get("filter_currency");
        if (currencyDo != null) {
            List<Long> currencyId = currencyDo.stream().map(y -> Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            QFilter qFilter = new QFilter("currency.id", "in", currencyId);
            filterList.add(qFilter);
        }
        Date restrictedDate = (Date) paramMap.get("filter_date");
        // The date filters compare against the normalised statistic date; if that is null, no date
        // condition is added.
        restrictedDate = DateUtils.getDataFormat(restrictedDate, false);
        if (restrictedDate != null) {
            if (type.equalsIgnoreCase("1")) {
                //add
                if(isAllRestricted){
                    //全部冻结的限制解除日期需要大于统计日期
                    QFilter dateFilter = new QFilter("actualliftdate","is null",null);
                    // A whole-account restriction still counts if it has no actual lift date or
                    // one later than the statistic date.
                    dateFilter.or("actualliftdate",">",restrictedDate);
                    QFilter qFilter = new QFilter("restricteddate", "<=", restrictedDate);
                    qFilter.and("isallrestricted","=","1");
                    qFilter.and(dateFilter);
                    filterList.add(qFilter);
                }else{
                    QFilter qFilter = new QFilter("restricteddate", "<=", restrictedDate);
                    qFilter.and("isallrestricted","=","0");
                    filterList.add(qFilter);
                }
            } else if (type.equalsIgnoreCase("2")) {
                //lift
                QFilter qFilter = new QFilter("liftdate", ">", restrictedDate);
                // A lift dated after the statistic date means the funds were still restricted on
                // that date, so its amount is added back to the restriction total.
                qFilter.and("isallrestricted","=","0");
                filterList.add(qFilter);
            }
        }
        String acctstyle = paramMap.get("filter_acctstyle") == null ? "" : paramMap.get("filter_acctstyle").toString();
        if (!acctstyle.isEmpty()) {
            //账号类别
            String[] split = acctstyle.substring(1, acctstyle.length()).split(",");
            // The parameter is a comma-separated string whose first character is dropped. For
            // example, ",a,b," becomes the values a and b, because split drops trailing empty
            // strings.
            QFilter qFilter = new QFilter("bankacct.acctstyle", "in", split);
            filterList.add(qFilter);
        }
        String accttype = paramMap.get("filter_accttype") == null ? "" : paramMap.get("filter_accttype").toString();
        if (!accttype.isEmpty()) {
            //账户类型
            String[] split = accttype.substring(1, accttype.length()).split(",");
            QFilter qFilter = new QFilter("bankacct.accttype", "in", split);
            filterList.add(qFilter);
        }
        DynamicObjectCollection acctPropertyDc = (DynamicObjectCollection) paramMap.get("filter_acctproperty");
        if (acctPropertyDc != null && acctPropertyDc.size() > 0) {
            //账户性质
            List<Long> acctPropertyIdList = acctPropertyDc.stream().map(y -> Long.parseLong(y.getPkValue().toString())).collect(Collectors.toList());
            QFilter qFilter = new QFilter("bankacct.acctproperty.id", "in", acctPropertyIdList);
            filterList.add(qFilter);
        }
        if (type.equalsIgnoreCase("2")) {
            // srcBillNos holds the bill numbers recorded by the partial-restriction pass.
            QFilter qFilter = new QFilter("srcbillno", "in", srcBillNos);
            filterList.add(qFilter);
        }
        return filterList.toArray(new QFilter[0]);

    }

    /**
     * Reads a string column into a list in row order, keeping duplicates, and iterates a copy
     * rather than the DataSet passed in.
     */
    private List<String> getStringProperty(DataSet fundsData,String propertyName) {
        DataSet copy = fundsData.copy();
        List<String> values = new ArrayList<>();
        for (Row row : copy) {
            values.add(row.getString(propertyName));
        }
        return values;
    }

    /**
     * Same as getStringProperty for long columns. Callers use it for org, currency and account
     * ids, and duplicates are kept.
     */
    private List<Long> getLongProperty(DataSet fundsData,String propertyName) {
        DataSet copy = fundsData.copy();
        List<Long> values = new ArrayList<>();
        for (Row row : copy) {
            values.add(row.getLong(propertyName));
        }
        return values;
    }
}
