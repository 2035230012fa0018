/*
 * Drives the filter form of a restricted-funds tree report. Before binding, the companies already
 * selected set the default report currency and exchange rate table from their cash management init
 * records. On initialize, the bank account picker is limited to accounts of an org scope that
 * depends on the query type: "org" uses the chosen companies, or the user's authorised bank orgs
 * when none is chosen, and "orgview" uses all orgs of the chosen view. initDefaultQueryParam
 * limits the company picker to authorised bank orgs, and verifyQuery blocks a query whose required
 * filters are empty.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.am.common.helper.AccountBankHelper;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.VisibleVirtualAcctHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 银行受限资金情况表
 */
public class RestrictedFundsFormListPlugin extends AbstractReportFormPlugin {

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        //初始化页面默认值
        initCurrencyAndRate();

    }
    //初始化页面默认值
    private void initCurrencyAndRate(){
        // filter_company is a multi-select field whose rows wrap each org in "fbasedataid"; with
        // nothing selected the list is empty and the currency and rate table keep their current
        // values.
        MulBasedataDynamicObjectCollection companyList = (MulBasedataDynamicObjectCollection) this.getModel().getValue("filter_company");
        List<Object> orgList = companyList.stream().map(d -> d.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        if (!orgList.isEmpty()) {

            // Only the exchange rate table and standard currency columns are read from the cash
            // management init records of the selected orgs.
            DynamicObjectCollection coll = QueryServiceHelper.query("queryCashInit", "cas_cashmgtinit",
                    "exratetable,standardcurrency",
                    new QFilter[]{new QFilter("org", "in", orgList)}, null);

            if (coll != null && !coll.isEmpty()) {
                // When several orgs are selected, only the first returned row is used.
                this.getModel().setValue("filter_reportcurrency", coll.get(0).getLong("standardcurrency"));
                this.getModel().setValue("filter_exratetable", coll.get(0).getLong("exratetable"));
            }
        }
    }

    @Override
    public void initialize() {
        super.initialize();
        // The account picker listener is attached here, so it is in place before the user can open
        // the picker.
        addListener();
    }

    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        // Rows are shown as a tree that expands on the org name column.
        event.setTreeReportList(true);
        event.setTreeExpandColId("orgname");
    }

    public void addListener(){
        BasedataEdit bankNum = this.getControl("filter_mulbankacct");
        // The bank account picker lists only accounts of the orgs from getAllOrgId.
        bankNum.addBeforeF7SelectListener(evt -> {
            ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
            //1.按照组织范围、显示范围查询，根据人员角色默认（银行账户资金权限）
            this.getModel().getValue("filter_querytype").toString();
            // The org scope is recomputed each time the picker opens, so changing the query type
            // or companies changes the accounts offered on the next opening.
            List<Long> orgIdList = getAllOrgId();
            //查询有权限的银行账户
            List<Long> acctList = AccountBankHelper.getAcctBankByOrg(orgIdList);
            // When no account is found, a filter on id equal to null is set instead of leaving the
            // picker list unfiltered.
            if (acctList != null && acctList.size() > 0) {
                //根据银行账户id过滤数据
                QFilter qFilter = new QFilter("id", "in", acctList);
                showParameter.getListFilterParameter().setFilter(qFilter);
            } else {
                //根据银行账户id过滤数据
                showParameter.getListFilterParameter().setFilter(new QFilter("id", "=", null));
            }
        });
    }

    /**
     * Combines the account filter for the given orgs with a filter that excludes virtual accounts.
     */
    protected QFilter[] getAcctFilter(List<Long> orgPks) {
        QFilter[] accountFilter = new QFilter[]{AccountBankHelper.getAccountBankFilterByOrg(orgPks)};
        // Capacity two matches the org filter plus the not-virtual filter; the returned array
        // keeps that order.
        ArrayList<QFilter> qFilterArrayList = new ArrayList<>(2);
        Collections.addAll(qFilterArrayList, accountFilter);
        qFilterArrayList.add(VisibleVirtualAcctHelper.notVirtualAcctQf());
        accountFilter = qFilterArrayList.toArray(new QFilter[qFilterArrayList.size()]);
        return accountFilter;
    }

    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
    }

    /**
     * 根据查询类型获取组织范围
     * @return 组织id集合
     */
    private List<Long> getAllOrgId(){
        // Assumes filter_querytype holds a value, since toString is called on it directly.
        String queryType = this.getModel().getValue("filter_querytype").toString();
        List<Long> orgIdList = new ArrayList<>();
        // Matching ignores case; a query type other than "org" or "orgview" returns the empty
        // list.
        if (!queryType.isEmpty() && queryType.equalsIgnoreCase("org")) {
            DynamicObjectCollection orgColl = (DynamicObjectCollection)this.getModel().getValue("filter_company");
            if (orgColl.size() > 0) {
                for (DynamicObject data : orgColl) {
                    DynamicObject obj = data.getDynamicObject("fbasedataid");
                    // Rows without a base data object are skipped rather than failing.
                    if (!EmptyUtil.isEmpty(obj)) {
                        // The primary key goes through its string form, so a key of 100 in any
                        // numeric type becomes 100L.
                        orgIdList.add(Long.parseLong(obj.getPkValue().toString()));
                    }
                }
            } else {
                String appId = this.getView().getFormShowParameter().getAppId();
                // With no company chosen, the scope widens to every bank org the user is
                // authorised for under the same permission item used by initDefaultQueryParam.
                orgIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
            }
        } else if (!queryType.isEmpty() && queryType.equalsIgnoreCase("orgview")) {
            DynamicObject companyView = (DynamicObject)this.getModel().getValue("filter_compview");
            // With no view chosen yet the org list stays empty, so the picker offers no account.
            if (companyView != null) {
                String companyViewNum = companyView.getString("number");
                // The view is passed by its number, not its id.
                orgIdList = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            }
        }
        return orgIdList;
    }

    public boolean verifyQuery(ReportQueryParam param) {
        // A null param passes without checks; otherwise missing required fields show a tip and
        // block the query.
        if (param != null) {
            // Returning false here is what stops the query; the tip only tells the user why.
            boolean isChecked  = checkMustInput(param);
            if (!isChecked) {
                this.getView().showTipNotification(ResManager.loadKDString("请填写必录。", "RestrictedFundsFormListPlugin_14", "tmc-am-report", new Object[0]));
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    /**
     * Date, report currency, exchange rate table and statistical units are always required. The
     * company view is required only when the query type is "orgview". Companies are not checked
     * here.
     */
    private boolean checkMustInput(ReportQueryParam param) {
        //筛选项转为map
        Map<String, Object> paramMap = AcctDataListHelper.transQueryParam(param);

        // Keys in the map are the filter field names; the cast requires filter_date to hold a
        // Date.
        Date restrictedDate = (Date)paramMap.get("filter_date");
        if (restrictedDate == null) {
            return Boolean.FALSE;
        }

        //报表币种
        DynamicObject reportCurrencyDy = (DynamicObject)paramMap.get("filter_reportcurrency");
        if (reportCurrencyDy == null) {
            return Boolean.FALSE;
        }

        //汇率表
        DynamicObject exrateTable = (DynamicObject)paramMap.get("filter_exratetable");
        if (exrateTable == null) {
            return Boolean.FALSE;
        }

        // Statistical units are only checked for null, so any non-null value passes.
        Object statisticalUnits = paramMap.get("filter_statisticalunits");
        if (statisticalUnits == null) {
            return Boolean.FALSE;
        }

        // A missing query type skips the view check rather than failing it.
        Object queryType = paramMap.get("filter_querytype");
        // "orgview" is matched ignoring case, the same way getAllOrgId matches it.
        if (queryType != null && queryType.toString().equalsIgnoreCase("orgview")) {
            DynamicObject compview = (DynamicObject)paramMap.get("filter_compview");
            if (compview == null) {
                return Boolean.FALSE;
            }
        }

        return Boolean.TRUE;
    }

    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        // The company picker is limited to the user's authorised bank orgs.
        super.initDefaultQueryParam(queryParam);
        RequestContext context = RequestContext.get();
        BasedataEdit company = this.getControl("filter_company");
        String appId = this.getView().getFormShowParameter().getAppId();
        // The same permission item as in getAllOrgId is used, so the companies offered here are
        // the same set that the account picker falls back to when no company is chosen.
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        company.setQFilter(new QFilter("id", "in", comIdList));
    }
}
