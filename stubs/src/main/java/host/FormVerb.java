// Stand-in for the host platform's form runtime, used by the launcher's form verb: the view and model of one report form; not the real thing.
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.algo.DataSet;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeF7SelectEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.TmcAppEnum;

/**
 * form FORMID ACTIONS.json: opens the report form with its plug-in and plays the actions (DESIGN);
 * an optional first action {"open": {"values": {...}, "params": {...}}} gives the filter values and
 * custom params it opens with ("commFilters" as {"key": [property, compare, value]}).
 */
public final class FormVerb implements IFormView, IDataModel {
    private final StringBuilder out;
    private final MainEntityType type;
    private final DynamicObject data;
    private final ReportShowParameter show = new ReportShowParameter();
    private final Map<String, Control> controls = new HashMap<>();
    private AbstractReportFormPlugin plugin;
    private ReportQueryParam queryParam;

    private FormVerb(String formId, StringBuilder out) throws ReflectiveOperationException {
        this.out = out;
        type = EntityMetadataCache.getDataEntityType(formId);
        data = new DynamicObject(type);
        show.setFormId(formId);
        show.setAppId(TmcAppEnum.AM.getId());
    }

    /** As on the host, each request gets a new plug-in instance, bound to the view and registering its listeners anew. */
    private void newPlugin() throws ReflectiveOperationException {
        plugin = (AbstractReportFormPlugin) Launcher.create(type.getSchemaValue("plugin"));
        plugin.setView(this);
        plugin.setQueryParam(queryParam);
        controls.values().forEach(Control::clearListeners);
        plugin.initialize();
        plugin.registerListener(new EventObject(this));
    }

    public static void form(String formId, String actionsFile, StringBuilder out) throws Exception {
        JSONArray actions = JSON.parseArray(new String(Files.readAllBytes(Paths.get(actionsFile)), StandardCharsets.UTF_8));
        FormVerb form = new FormVerb(formId, out);
        JSONObject open = actions.isEmpty() ? null : actions.getJSONObject(0).getJSONObject("open");
        form.open(open == null ? new JSONObject() : open);
        for (int i = open == null ? 0 : 1; i < actions.size(); i++) {
            out.append("> ").append(JSON.toJSONString(actions.get(i), SerializerFeature.WriteMapNullValue)).append('\n');
            try {
                form.play(actions.getJSONObject(i));
            } catch (Exception e) {
                out.append("error: ").append(e.getMessage()).append('\n');
            }
        }
    }

    private void open(JSONObject open) throws ReflectiveOperationException {
        JSONObject values = open.containsKey("values") ? open.getJSONObject("values") : new JSONObject();
        values.forEach(this::setValue);
        JSONObject params = open.containsKey("params") ? open.getJSONObject("params") : new JSONObject();
        params.forEach((k, v) -> show.setCustomParam(k, "commFilters".equals(k) ? commFilters((JSONObject) v) : v));
        newPlugin();
        plugin.beforeBindData(new EventObject(this));
        plugin.initDefaultQueryParam(ReportVerb.param(data.getValues()));
        TreeReportListEvent tree = new TreeReportListEvent(getControl("reportlistap"));
        plugin.setTreeReportList(tree);
        out.append("open ").append(type.getName()).append(tree.isTreeReportList() ? ", a tree on " + tree.getTreeExpandColId() : "").append('\n');
        data.getValues().forEach((k, v) -> {
            Object shown = text(v);
            if (shown != null && !"[]".equals(shown.toString())) {
                out.append("value ").append(k).append(" = ").append(shown).append('\n');
            }
        });
    }

    /** The common filters as the report framework passes them: a serialized map of QFilter, in Base64. */
    private static String commFilters(JSONObject json) {
        HashMap<String, QFilter> filters = new HashMap<>();
        json.forEach((k, v) -> {
            JSONArray f = (JSONArray) v;
            Object value = f.get(2) instanceof JSONArray ? new ArrayList<>(f.getJSONArray(2)) : f.get(2);
            filters.put(k, new QFilter(f.getString(0), f.getString(1), value));
        });
        return SerializationUtils.serializeToBase64(filters);
    }

    private void play(JSONObject action) throws Exception {
        newPlugin();
        ReportList list = getControl("reportlistap");
        String kind = action.keySet().iterator().next();
        switch (kind) {
            case "set":
                action.getJSONObject("set").forEach(this::setValue);
                break;
            case "search":
                search(list);
                break;
            case "click":
                list.hyperLinkClick(action.getJSONObject("click").getIntValue("row"), action.getJSONObject("click").getString("field"));
                break;
            case "select":
                list.getEntryState().setSelectedRows(action.getJSONArray("select").stream().mapToInt(o -> ((Number) o).intValue()).toArray());
                break;
            case "op":
                String key = action.getString("op");
                AbstractOperate operate = new AbstractOperate(key) {
                };
                // Unlike the platform, no operation runs here: the plug-in sees only the before
                // and after events, and the success flag comes from the action.
                plugin.beforeDoOperation(new BeforeDoOperationEventArgs(operate));
                OperationResult result = new OperationResult();
                result.setSuccess(action.getBooleanValue("success"));
                plugin.afterDoOperation(new AfterDoOperationEventArgs(operate, key, result));
                break;
            case "f7":
                f7(action.getString("f7"));
                break;
            case "close":
                plugin.closedCallBack(new ClosedCallBackEvent(this, action.getString("close")));
                break;
            default:
                out.append("unknown action ").append(kind).append('\n');
        }
    }

    /** verifyQuery, beforeQuery, then the data plug-in; the rows go to the report grid. */
    private void search(ReportList list) throws Exception {
        ReportQueryParam param = ReportVerb.param(data.getValues());
        queryParam = param;
        plugin.setQueryParam(param);
        if (!plugin.verifyQuery(param)) {
            out.append("search refused\n");
            return;
        }
        plugin.beforeQuery(param);
        DataSet ds = ReportVerb.query(type.getName(), param);
        List<DynamicObject> rows = ds == null ? new ArrayList<>() : QueryServiceHelper.records(type.getName(), ds);
        list.setRows(rows);
        ReportVerb.print(ds, out);
    }

    /** Opens the field's picker: its listeners fill the list parameter; prints it and the records it offers. */
    private void f7(String field) {
        BasedataEdit edit = getControl(field);
        ListShowParameter p = new ListShowParameter();
        p.setFormId("bos_listf7");
        p.setBillFormId(type.getProperties().get(field).getRefEntity());
        BeforeF7SelectEvent evt = edit.beforeF7Select(p);
        out.append("f7 ").append(field).append(": filter ").append(edit.getQFilter()).append(", params ").append(p.getCustomParams())
                .append(", list filter ").append(p.getListFilterParameter().getFilter()).append(", custom filters ")
                .append(evt.getCustomQFilters()).append(evt.isCancel() ? ", cancelled\n" : "\n");
        if (!evt.isCancel()) {
            List<QFilter> filters = new ArrayList<>(evt.getCustomQFilters());
            filters.add(edit.getQFilter());
            filters.add(p.getListFilterParameter().getFilter());
            List<Object> ids = new ArrayList<>();
            Store.load(p.getBillFormId(), filters.toArray(new QFilter[0])).forEach(o -> ids.add(o.getPkValue()));
            out.append("offers ").append(ids).append('\n');
        }
    }

    /** A value as printed: a record by its id, a multi-basedata value by its ids, a date as yyyy-MM-dd. */
    private static Object text(Object v) {
        if (v instanceof DynamicObjectCollection) {
            List<Object> ids = new ArrayList<>();
            ((DynamicObjectCollection) v).forEach(r -> ids.add(text(r.get("fbasedataid"))));
            return ids;
        }
        if (v instanceof Map) {
            Map<Object, Object> m = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> m.put(k, text(x)));
            return m;
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue()
                : v instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format((Date) v) : v;
    }

    @Override
    public Object getValue(String name) {
        return data.get(name);
    }

    /** Typed by the schema: a multi-basedata takes a collection of records or a list of ids, a basedata a record or an id. */
    @Override
    public void setValue(String name, Object value) {
        // The platform's model also notifies the form plug-ins of the change; this stub only
        // converts the value and stores it on its one data entity.
        FieldProp p = type.getProperties().get(name);
        Object v = value;
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = p.newCollection();
            ((DynamicObjectCollection) value).forEach(d -> rows.addNew().set("fbasedataid", d));
            v = rows;
        } else if (p != null && value != null && !(value instanceof DynamicObject) && !(value instanceof Date)) {
            v = Store.convert(p, null, value, true);
        }
        data.set(name, v);
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return show;
    }

    @Override
    public IDataModel getModel() {
        // The view serves as its own data model, unlike the platform's separate model object.
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        // Unlike the platform's view, which gives the controls of the form's layout, every key
        // yields a control here, created on first use and kept: a ReportList for reportlistap and
        // a BasedataEdit for any other key.
        return (T) controls.computeIfAbsent(key, k -> "reportlistap".equals(k) ? new ReportList(k) : new BasedataEdit(k));
    }

    @Override
    public void showTipNotification(String text) {
        // The platform shows this text to the user as a tip; this stub only prints it after "tip:
        // ".
        out.append("tip: ").append(text).append('\n');
    }

    /**
     * Unlike the platform, this opens no form: it prints the target form id and, where set, the
     * pk, list entity and filter, status, show type, custom params and callback action.
     */
    @Override
    public void showForm(FormShowParameter p) {
        out.append("show ").append(p.getFormId());
        if (p instanceof BaseShowParameter) {
            out.append(" pk=").append(((BaseShowParameter) p).getPkId());
        }
        if (p instanceof ListShowParameter) {
            out.append(" list=").append(((ListShowParameter) p).getBillFormId()).append(" filter=")
                    .append(((ListShowParameter) p).getListFilterParameter().getFilter());
        }
        if (p.getStatus() != null) {
            out.append(" status=").append(p.getStatus());
        }
        out.append(" type=").append(p.getOpenStyle().getShowType());
        if (!p.getCustomParams().isEmpty()) {
            out.append(" params=").append(text(p.getCustomParams()));
        }
        if (p.getCloseCallBack() != null) {
            out.append(" callback=").append(p.getCloseCallBack().getActionId());
        }
        out.append('\n');
    }

    @Override
    public void refresh() {
        // Prints a line instead of reloading the view as the platform does.
        out.append("refresh\n");
    }
}
