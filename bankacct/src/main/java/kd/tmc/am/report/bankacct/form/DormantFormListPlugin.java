/*
 * Runs a report form that lists dormant bank accounts. On load it limits the company and
 * opening-organization pickers to organizations the current user is authorized for, and it
 * preselects one company. Before each query it turns the chosen companies into a list of ids, and
 * it refuses to query when none is chosen. Hyperlinks in result rows open either the bank account
 * record or a list of that account's journal or transaction-detail entries, bounded by the date
 * range from DormantSettingFilterHelper. Toolbar operations open a settings dialog or a separate
 * report.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.tmc.am.common.errorcode.BankAcctErrorCode;
import kd.tmc.am.common.exception.AmException;
import kd.tmc.am.report.bankacct.helper.DormantSettingFilterHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 休眠账户报表
 */
public class DormantFormListPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    /**
     * Used only to log the list filter built in setShowParameter.
     */
    private static final Log logger = LogFactory.getLog(DormantFormListPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering on this control is what routes clicks on link cells in the result grid to
        // hyperLinkClick.
        ReportList reportList = this.getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The picker listeners are attached here, once per form instance, so they are in place
        // before the user can open either lookup.
        addListener();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Runs before binding so that the preselected company is visible when the filter panel
        // first renders.
        defaultOrg();
    }

    /**
     * Preselects the company filter. It uses the current organization if the user is authorized
     * for it, otherwise the first authorized organization if that one loads. For example, with
     * authorized ids [101, 205], current org 205 gives 205 and current org 300 gives 101.
     */
    private void defaultOrg() {
        Long org = RequestContext.get().getOrgId();
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        // Cleared first, so with no authorized organizations the field stays empty and beforeQuery
        // will reject the query.
        this.getModel().setValue("filter_company", null);
        if (authOrgIds != null && authOrgIds.size() > 0) {
            if (authOrgIds.contains(org)) {
                DynamicObject orgObj = BusinessDataServiceHelper.loadSingle(org, EntityMetadataCache.getDataEntityType("bos_org"));
                DynamicObjectCollection orgCollection = new DynamicObjectCollection();
                orgCollection.add(orgObj);
                this.getModel().setValue("filter_company", orgCollection);
            } else {
                DynamicObject orgObj = BusinessDataServiceHelper.loadSingle(authOrgIds.get(0), EntityMetadataCache.getDataEntityType("bos_org"));
                if (EmptyUtil.isNoEmpty(orgObj)) {
                    DynamicObjectCollection orgCollection = new DynamicObjectCollection();
                    orgCollection.add(orgObj);
                    this.getModel().setValue("filter_company", orgCollection);
                }
            }
        }
    }

    /**
     * Each time either lookup list is opened, the authorized ids are fetched again and passed to
     * the list as the "range" custom parameter. The company picker uses the bank-organization
     * list; the opening-org picker uses the account legal-organization list.
     */
    public void addListener() {
        BasedataEdit filterCompany = this.getControl("filter_company");
        filterCompany.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
            param.setCustomParam("range", authOrgIds);
        });
        BasedataEdit filterOpenorg = this.getControl("filter_openorg");
        filterOpenorg.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(Long.valueOf(RequestContext.get().getUserId()), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
            param.setCustomParam("range", authOrgIds);
        });
    }

    /**
     * Looks up the clicked row's account number in bd_accountbanks first, for any clicked field.
     * It then either opens the account card read-only or opens the journal or detail list,
     * depending on which column was clicked.
     */
    public void hyperLinkClick(HyperLinkClickEvent event) {
        int rowIndex = event.getRowIndex();
        ReportList reportList = (ReportList) event.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);

        BaseShowParameter showParameter = new BaseShowParameter();

        ReportQueryParam queryParam = this.getQueryParam();
        // The report's datafrom filter decides whether the trade-count link opens journal entries
        // or transaction details.
        String datafrom = (String) queryParam.getFilter().getFilterItem("datafrom").getValue();

        String bankacctnumber = rowData.getString("bankaccountnumber_list");
        // Only id, finorgtype and issetbankinterface are loaded, because the "other" branch needs
        // just these to choose the target list.
        DynamicObject bankAcct = TmcDataServiceHelper.loadSingle("bd_accountbanks",
                "id,finorgtype,issetbankinterface",
                new QFilter[]{new QFilter("bankaccountnumber", "=", bankacctnumber)});

        if ("bankaccountnumber_list".equals(event.getFieldName())) {
            if (EmptyUtil.isNoEmpty(bankAcct)) {
                Object pkValue = bankAcct.getPkValue();

                showParameter.setPkId(pkValue);
                showParameter.setFormId("bd_accountbanks");
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // VIEW status opens the account card read-only in a new main tab.
                showParameter.setStatus(OperationStatus.VIEW);

                this.getView().showForm(showParameter);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作！", "DormantFormListPlugin_0", "tmc-am-report", new Object[0]));
            }
        }

        if ("tradecount_list".equals(event.getFieldName())) {
            boolean isBankjournal = true;
            // "bankjournal" always opens the journal list, and "transdetail" always opens
            // transaction details. For any other datafrom value besides "other", the click does
            // nothing.
            switch (datafrom) {
                case "bankjournal":
                    if (EmptyUtil.isNoEmpty(bankAcct)) {
                        this.setShowParameter(bankacctnumber, isBankjournal);
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作！", "DormantFormListPlugin_0", "tmc-am-report", new Object[0]));
                    }
                    break;
                case "transdetail":
                    isBankjournal = false;
                    if (EmptyUtil.isNoEmpty(bankAcct)) {
                        this.setShowParameter(bankacctnumber, isBankjournal);
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作！", "DormantFormListPlugin_0", "tmc-am-report", new Object[0]));
                    }
                    break;
                case "other":
                    if (EmptyUtil.isNoEmpty(bankAcct)) {
                        // For "other", finorgtype "1" or "3", or an account with
                        // issetbankinterface true, opens transaction details. Otherwise the
                        // journal opens; for example, finorgtype "2" with the interface flag false
                        // gives the journal.
                        if(("1".equals(bankAcct.getString("finorgtype"))||"3".equals(bankAcct.getString("finorgtype"))||bankAcct.getBoolean("issetbankinterface"))){
                            isBankjournal = false;
                            this.setShowParameter(bankacctnumber, isBankjournal);
                        }else{
                            this.setShowParameter(bankacctnumber, isBankjournal);
                        }
                    } else {
                        this.getView().showTipNotification(ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作！", "DormantFormListPlugin_0", "tmc-am-report", new Object[0]));
                    }
                    break;
            }
        }
    }

    /**
     * 构造业务单据界面
     *
     * @param bankacctnumber 银行账号
     * @param isBankjournal true 打开日记账，false 打开交易明细
     */
    private void setShowParameter(String bankacctnumber, boolean isBankjournal) {
        // The map's queryStartDate and queryEndDate become the bizdate bounds of the opened list.
        Map<String, Object> settingFilterMap = DormantSettingFilterHelper.dormantSettingFilter();
        //构造单据列表界面
        ListShowParameter param = new ListShowParameter();
        if (isBankjournal) {//日记账
            param.setBillFormId("cas_bankjournal");
        } else {//交易明细
            // Both target bills are filtered below on accountbank.bankaccountnumber and bizdate,
            // so either one must expose those fields.
            param.setBillFormId("bei_transdetail");
        }
        param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Clearing the inline CSS lets the list take the default styling of a main-tab page.
        param.getOpenStyle().setInlineStyleCss(null);
        // bos_list is the generic list form that hosts the bill chosen by setBillFormId.
        param.setFormId("bos_list");

        // Both date bounds are inclusive. With a start of the 1st and an end of the 31st, entries
        // dated on either day are included.
        QFilter filter = new QFilter("accountbank.bankaccountnumber", "=", bankacctnumber)
                .and(new QFilter("bizdate", ">=", settingFilterMap.get("queryStartDate")))
                .and(new QFilter("bizdate", "<=", settingFilterMap.get("queryEndDate")));
        param.getListFilterParameter().setFilter(filter);

        logger.info("==================================filter= " + filter);

        this.getView().showForm(param);
    }


    @Override
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);
        RequestContext context = RequestContext.get();
        BasedataEdit company = this.getControl("filter_company");
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        company.setQFilter(new QFilter("id", "in", comIdList));

        //体现资金的法人组织
        BasedataEdit openorg = this.getControl("filter_openorg");
        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(context.getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        openorg.setQFilter(new QFilter("id", "in", orgIdList));
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate op = (AbstractOperate) args.getSource();
        // Operation keys are compared ignoring case. The operation itself is not cancelled here;
        // the plugin only opens the extra form.
        if ("setting".equalsIgnoreCase(op.getOperateKey())) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId("am_dormantsetting");
            // The dormancy settings open as a modal dialog over the report.
            parameter.getOpenStyle().setShowType(ShowType.Modal);
            this.getView().showForm(parameter);
        }

        // This check is separate from the "setting" check, so each key opens only its own form.
        if ("qing".equalsIgnoreCase(op.getOperateKey())) {
            ReportShowParameter reportShowParameter = new ReportShowParameter();
            reportShowParameter.setFormId("am_qing_dormantrpt");
            reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);//主页签打开
            this.getView().showForm(reportShowParameter);
        }
    }

    @Override
    public void beforeQuery(ReportQueryParam param) {
        // A multi-select basedata value, where each entry wraps the selected organization under
        // fbasedataid. The code expects the value to be this collection type when it casts it.
        MulBasedataDynamicObjectCollection companys = (MulBasedataDynamicObjectCollection) this.getModel().getValue("filter_company");
        List<Object> orgList = companys.stream().map(d -> d.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        if (!orgList.isEmpty()) {
            // The selected ids are passed as filter_company_id, and the original filter_company
            // value is nulled. That leaves the id list as the only company criterion passed to the
            // query.
            param.getFilter().addFilterItem("filter_company_id", orgList);
            param.getFilter().getFilterItem("filter_company").setValue(null);
            return;
        } else {
            // An empty selection throws AmException with a required-organization message, which
            // stops the query from running.
            throw new AmException(BankAcctErrorCode.COMMON, new String[]{ResManager.loadKDString("申请组织必录。", "RestrictedFundsFormListPlugin_15", "tmc-am-report", new Object[0])});
        }
    }
}
