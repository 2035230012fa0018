/*
 * Drives the bank-account function report. It limits the company and opening-org filters to orgs
 * the current user is authorized for, and it defaults the company filter before binding. Before a
 * query it checks the chosen query type ("org" or "orgview") and turns the filters into query
 * items. Hyperlinks on a row open the account card or the linked bills. After a successful
 * "modifyopendate" operation it opens a modal function list for the single selected row, and it
 * refreshes the report when that modal closes.
 */
package kd.tmc.am.report.bankacct.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.tmc.am.common.resource.AmBizResource;
import kd.tmc.am.report.bankacct.helper.AcctDataListHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class AcctBankFunctionFormListPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    /**
     * Query-parameter map built by getParamMap from the first ReportQueryParam it sees.
     * verifyQuery and beforeQuery both read it, and the same map is returned on every later call.
     */
    private Map<String, Object> paramMap = null;
    private static final String SYSTEM_TYPE = "tmc-am-report";

    /**
     * Hooks this plugin into the report list so hyperLinkClick receives clicks, then registers the
     * toolbar item clicks and the F7 pickers set up in addF7Listener.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ReportList reportList = getControl("reportlistap");
        reportList.addHyperClickListener(this);
        addItemClickListeners("toolbarap");
        addF7Listener();
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Fills the company filter with its default before the form binds, so the first display
        // already shows it.
        defaultOrg();
    }

    /**
     * Narrows the two org filter edits to what the user may see. The company edit takes the
     * authorized bank org ids and the opening-org edit takes the authorized account legal org ids,
     * both for this entity and the same permission item string used elsewhere in the plugin.
     */
    public void initDefaultQueryParam(ReportQueryParam queryParam) {
        super.initDefaultQueryParam(queryParam);

        RequestContext context = RequestContext.get();
        BasedataEdit company = this.getControl("filter_company");
        String appId = this.getView().getFormShowParameter().getAppId();
        List<Long> comIdList = TmcOrgDataHelper.getAuthorizedBankOrgId(context.getCurrUserId(), appId,
                this.getModel().getDataEntityType().getName(), "47150e89000000ac");

        company.setQFilter(new QFilter("id", "in", comIdList));

        BasedataEdit openOrg = this.getControl("filter_openorg");
        List<Long> orgIdList = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(context.getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");
        openOrg.setQFilter(new QFilter("id", "in", orgIdList));
    }

    /**
     * Adds the extra filters for the query. A Base64 "commFilters" custom parameter, when the
     * opener supplied one, is deserialized and installed as the common filter. In org-view mode
     * every org id under the chosen view is added as the "orgids" item.
     */
    public void beforeQuery(ReportQueryParam param) {
        Map<String, Object> paramMap = this.getParamMap(param);
        ReportShowParameter formShowParameter = (ReportShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Map<String, QFilter> commFilters = null;
        if (!EmptyUtil.isEmpty(customParams.get("commFilters"))) {
            commFilters = (Map) SerializationUtils.deSerializeFromBase64((String) customParams.get("commFilters"));
        }

        if (null != commFilters) {
            param.getFilter().setCommFilter(commFilters);
        }
        String queryType = (String) paramMap.get("filter_querytype");
        if ("orgview".equals(queryType)) {
            // The view is dereferenced here without a null check; verifyQuery is the method that
            // rejects an empty view.
            DynamicObject companyView = (DynamicObject) paramMap.get("filter_compview");
            String companyViewNum = companyView.getString("number");
            List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            param.getFilter().addFilterItem("orgids", allOrgIds);
        }
        // Runs last, so the superclass sees the filter items added above.
        super.beforeQuery(param);
    }

    /**
     * Checks the filter before the query runs and returns false, after showing a tip, when the
     * filter is incomplete. The selected companies are first moved into a "filter_company_id" item
     * of primary keys, and the original multi-select value is cleared.
     */
    public boolean verifyQuery(ReportQueryParam param) {
        MulBasedataDynamicObjectCollection companys = (MulBasedataDynamicObjectCollection) this.getModel().getValue("filter_company");
        // Each element of the multi-basedata collection wraps the real org under "fbasedataid", so
        // the key is read from that inner object.
        List<Object> orgList = companys.stream().map(d -> d.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList());
        if (!orgList.isEmpty()) {
            param.getFilter().addFilterItem("filter_company_id", orgList);
            param.getFilter().getFilterItem("filter_company").setValue(null);
        }

        Map<String, Object> paramMap = this.getParamMap(param);
        String queryType = (String)paramMap.get("filter_querytype");
        if ("org".equals(queryType)) {
            // In org mode with no company chosen, the "filter_company_id" item was never added, so
            // the lookup yields null and the query is refused.
            if (paramMap.get("filter_company_id") == null) {
                this.getView().showTipNotification(ResManager.loadKDString("申请组织必录。", "RestrictedFundsFormListPlugin_15", "tmc-am-report", new Object[0]));
                return false;
            }
        } else if ("orgview".equals(queryType)) {
            DynamicObject companyView = (DynamicObject)paramMap.get("filter_compview");
            if (EmptyUtil.isEmpty(companyView)) {
                this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图不能为空", "AcctChangeFormListPlugin_13", "tmc-am-report", new Object[0]));
                return false;
            }

            String companyViewNum = companyView.getString("number");
            // The item named "companyviewnum" receives the view's primary key, not its number.
            param.getFilter().addFilterItem("companyviewnum", companyView.getPkValue());
            // A view whose tree has no root node yields null, and that is reported as a
            // configuration problem.
            String orgRootId = getOrgRootId(companyViewNum);
            if (EmptyUtil.isEmpty(orgRootId)) {
                this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图[%s]配置异常，请检查", "AcctChangeFormListPlugin_14", "tmc-am-report", new Object[]{companyViewNum}));
                return false;
            }

            String appId = this.getView().getFormShowParameter().getAppId();
            String entityName = this.getModel().getDataEntity().getDynamicObjectType().getName();
            long currUserId = RequestContext.get().getCurrUserId();
            // Permission is checked against the root org of the view before any of the view's orgs
            // are listed.
            TmcOrgDataHelper.checkFunctionPermission(appId, currUserId, Long.parseLong(orgRootId), entityName, "47150e89000000ac");
            List<Long> allOrgIds = OrgUnitServiceHelper.getAllOrg(companyViewNum);
            if (EmptyUtil.isEmpty(allOrgIds)) {
                this.getView().showTipNotification(ResManager.loadKDString("资金管理组织视图对应的组织为空", "AcctChangeFormListPlugin_15", "tmc-am-report", new Object[0]));
                return false;
            }
        }

        return true;
    }

    /**
     * Handles clicks on two report columns. "bankaccountnumber" opens the account card for the
     * row's bankacctid. "actualopendate" loads the records of the entity named in the row's
     * "billinfo" whose bizdate equals the row's open date, then passes them to the tracking view.
     */
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        int rowIndex = evt.getRowIndex();
        String fieldName = evt.getFieldName();
        ReportList reportList = (ReportList) evt.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        if ("bankaccountnumber".equals(fieldName)) {
            showForm("am_accountbank", rowData.get("bankacctid"));
        } else if ("actualopendate".equals(fieldName)) {
            List<Tuple<String, List<Long>>> tuples = new ArrayList<>();
            QFilter qFilter = new QFilter("bizdate", "=", rowData.get("actualopendate"));
            DynamicObject[] dynamicObjects = TmcDataServiceHelper.load(rowData.getString("billinfo"), "id", new QFilter[]{qFilter});
            List<Long> ids = new ArrayList<>(dynamicObjects.length);
            for (DynamicObject dynamicObject : dynamicObjects) {
                ids.add(dynamicObject.getLong("id"));
            }

            // If no record matches, the tuple list stays empty and the tracking view is still
            // called with it.
            if (!CollectionUtils.isEmpty(ids)) {
                tuples.add(new Tuple<>(rowData.getString("billinfo"), ids));
            }

            TmcBotpHelper.showTrackParameter(tuples, this.getView());
        }

    }

    /**
     * Acts only after a successful "modifyopendate" operation. Exactly one row must be selected:
     * zero rows or two or more rows show a tip and stop. The modal gets the row's bankacctid as
     * "pkid" and "report" as "source".
     */
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        ReportList reportList = this.getView().getControl("reportlistap");
        if (operationResult != null && operationResult.isSuccess() && StringUtils.equals(operateKey, "modifyopendate")) {
            int[] selectedRows = reportList.getEntryState().getSelectedRows();
            if (selectedRows.length < 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择要执行的数据！", "AcctBankFunctionFormListPlugin_2", "tmc-am-report", new Object[0]));
                return;
            }

            if (selectedRows.length > 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择单条数据执行！", "AcctBankFunctionFormListPlugin_3", "tmc-am-report", new Object[0]));
                return;
            }

            DynamicObject row = reportList.getReportModel().getRowData(selectedRows[0]);
            FormShowParameter formShowParameter = new FormShowParameter();
            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            formShowParameter.setFormId("am_bankfunclist");
            formShowParameter.setCustomParam("pkid", row.getLong("bankacctid"));
            formShowParameter.setCustomParam("source", "report");
            // Registers a close callback so closedCallBack runs when the modal closes.
            formShowParameter.setCloseCallBack(new CloseCallBack(this, "am_bankfunclist"));
            this.getView().showForm(formShowParameter);
        }

    }

    /**
     * Refreshes the report on any close callback, without checking its action id, so changes made
     * in the modal show in the list.
     */
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        this.getView().refresh();
    }

    /**
     * Opens the given form read-only in a new main tab, carrying over this view's parent form id.
     * A null key shows the data-lost tip from AmBizResource instead.
     */
    private void showForm(String formId, Object pkId) {
        if (pkId != null) {
            IFormView view = this.getView();
            BaseShowParameter parameter = new BaseShowParameter();
            parameter.setPkId(pkId);
            parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setFormId(formId);
            this.getView().showForm(parameter);
        } else {
            AmBizResource bizResource = new AmBizResource();
            this.getView().showTipNotification(bizResource.getTipDatalose());
        }

    }

    /**
     * Builds a tree parameter for the view number and returns the id of the root node, or null
     * when the service returns no root.
     */
    private static String getOrgRootId(String orgViewNumber) {
        OrgTreeParam param = new OrgTreeParam();
        param.setOrgViewNumber(orgViewNumber);
        TreeNode rootNode = OrgUnitServiceHelper.getTreeRootNodeById(param);
        return rootNode != null ? rootNode.getId() : null;
    }

    /**
     * Lazily converts the query parameter through AcctDataListHelper on the first call only.
     */
    private Map<String, Object> getParamMap(ReportQueryParam param) {
        if (this.paramMap == null) {
            this.paramMap = AcctDataListHelper.transQueryParam(param);
        }

        return this.paramMap;
    }

    /**
     * Clears the company filter, then picks one org. The current org is used when it is among the
     * authorized bank orgs; otherwise the first authorized id is used. With no authorized orgs the
     * filter stays empty. For example, with current org 5 and authorized ids [9, 5], org 5 is
     * chosen; with authorized ids [9, 7], org 9 is chosen.
     */
    private void defaultOrg() {
        Long org = RequestContext.get().getOrgId();
        String appId = getView().getFormShowParameter().getAppId();
        List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId,
                getModel().getDataEntityType().getName(), "47150e89000000ac");

        getModel().setValue("filter_company", null);
        if (authOrgIds != null && !authOrgIds.isEmpty()) {
            if (authOrgIds.contains(org)) {
                DynamicObject orgObj = BusinessDataServiceHelper.loadSingle(org, EntityMetadataCache.getDataEntityType("bos_org"));
                DynamicObjectCollection orgCollection = new DynamicObjectCollection();
                orgCollection.add(orgObj);
                getModel().setValue("filter_company", orgCollection);
            } else {
                DynamicObject orgObj = BusinessDataServiceHelper.loadSingle(authOrgIds.get(0), EntityMetadataCache.getDataEntityType("bos_org"));
                // Only the fallback branch checks that the loaded org exists before setting it.
                if (EmptyUtil.isNoEmpty(orgObj)) {
                    DynamicObjectCollection orgCollection = new DynamicObjectCollection();
                    orgCollection.add(orgObj);
                    getModel().setValue("filter_company", orgCollection);
                }
            }
        }
    }

    /**
     * Sets up the pickers. The company and opening-org pickers pass the authorized ids as a
     * "range" custom parameter. The account picker is limited to accounts whose company falls
     * within the current query scope and to accounts with "issetbankinterface" set to true.
     */
    private void addF7Listener() {
        BasedataEdit filterCompany = this.getControl("filter_company");
        filterCompany.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedBankOrgId(RequestContext.get().getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");

            param.setCustomParam("range", authOrgIds);
        });
        BasedataEdit filterOpenOrg = this.getControl("filter_openorg");
        filterOpenOrg.addBeforeF7SelectListener(evt -> {
            ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
            String appId = this.getView().getFormShowParameter().getAppId();
            List<Long> authOrgIds = TmcOrgDataHelper.getAuthorizedAccountLegalOrgId(RequestContext.get().getCurrUserId(), appId, this.getModel().getDataEntityType().getName(), "47150e89000000ac");

            param.setCustomParam("range", authOrgIds);
        });

        BasedataEdit filterAccount = this.getControl("filter_account");
        filterAccount.addBeforeF7SelectListener(evt -> {
            String queryType = (String) this.getModel().getValue("filter_querytype");
            List<Long> orgList = null;
            // In org mode the scope is the selected companies. If none are selected, the picker is
            // cancelled with a tip.
            if ("org".equals(queryType)) {
                MulBasedataDynamicObjectCollection companys = (MulBasedataDynamicObjectCollection) this.getModel().getValue("filter_company");
                if (companys != null && !companys.isEmpty()) {
                    orgList = companys.stream().map(d -> d.getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
                } else {
                    this.getView().showTipNotification(ResManager.loadKDString("查询方式为按资金组织查询时，申请公司为必选", "AcctBankFunctionFormListPlugin_4", "tmc-am-report", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
            } else if ("orgview".equals(queryType)) {
                DynamicObject companyView = (DynamicObject) this.getModel().getValue("filter_compview");
                if (companyView == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("查询方式为按资金管理组织视图查询时，资金管理视图为必选", "AcctBankFunctionFormListPlugin_5", "tmc-am-report", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
                String companyViewNum = companyView.getString("number");
                orgList = OrgUnitServiceHelper.getAllOrg(companyViewNum);
                evt.addCustomQFilter(new QFilter("company", "in", orgList));
            }
            // Applies the company scope only when the org list is non-empty. Any other query type
            // leaves orgList null, so only the bank-interface condition below applies.
            if (orgList != null && !orgList.isEmpty()) {
                evt.addCustomQFilter(new QFilter("company", "in", orgList));
            }
            evt.addCustomQFilter(new QFilter("issetbankinterface", "=", true));
        });
    }
}
