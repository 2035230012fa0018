// Stand-in for the host platform's report runner, used by the launcher's report verb; not the real thing.
package host;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;

/** report FORMID FILTERS.json: queries the form's data plug-in with the filter values; prints the columns and rows. */
public final class ReportVerb {
    private ReportVerb() {
    }

    public static void report(String formId, String filtersFile, StringBuilder out) throws Exception {
        JSONObject json = JSON.parseObject(new String(Files.readAllBytes(Paths.get(filtersFile)), StandardCharsets.UTF_8));
        MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
        Map<String, Object> values = new LinkedHashMap<>();
        for (String name : json.keySet()) {
            FieldProp p = type.getProperties().get(name);
            values.put(name, p == null ? json.get(name) : Store.convert(p, null, json.get(name), true));
        }
        print(query(formId, param(values)), out);
    }

    /**
     * The query parameter of a report form from its field values (as a form model holds them): one
     * filter item per value that is set, a multi-basedata value as the collection of its records.
     */
    public static ReportQueryParam param(Map<String, Object> values) {
        ReportQueryParam param = new ReportQueryParam();
        values.forEach((name, v) -> {
            if (v instanceof MulBasedataDynamicObjectCollection) {
                DynamicObjectCollection records = new DynamicObjectCollection();
                ((MulBasedataDynamicObjectCollection) v).forEach(row -> records.add(row.getDynamicObject("fbasedataid")));
                v = records;
            }
            if (v != null && !(v instanceof Collection && ((Collection<?>) v).isEmpty())) {
                param.getFilter().addFilterItem(name, v);
            }
        });
        return param;
    }

    /** Runs the report form's data plug-in ("dataPlugin" in its schema). */
    public static DataSet query(String formId, ReportQueryParam param) throws Exception {
        String plugin = EntityMetadataCache.getDataEntityType(formId).getSchemaValue("dataPlugin");
        try {
            return ((AbstractReportListDataPlugin) Launcher.create(plugin)).query(param, null);
        } catch (Exception | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }

    /** The columns, then each row, values separated by " | "; or "no result". */
    public static void print(DataSet ds, StringBuilder out) {
        if (ds == null) {
            out.append("no result\n");
            return;
        }
        List<String> names = new ArrayList<>();
        for (Field f : ds.getRowMeta().getFields()) {
            names.add(f.getAlias());
        }
        out.append(String.join(" | ", names)).append('\n');
        int count = 0;
        for (Row row : ds) {
            List<String> cells = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                cells.add(text(row.get(i)));
            }
            out.append(String.join(" | ", cells)).append('\n');
            count++;
        }
        out.append(count).append(" rows\n");
    }

    private static String text(Object v) {
        if (v instanceof Date) {
            String full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
            return full.endsWith(" 00:00:00") ? full.substring(0, 10) : full;
        }
        return v instanceof BigDecimal ? ((BigDecimal) v).stripTrailingZeros().toPlainString() : v == null ? "" : v.toString();
    }
}
