// Stand-in for the host platform's treasury base, not the real thing.
package kd.tmc.fbp.report.data;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;

public abstract class AbstractTmcListDataPlugin extends AbstractReportListDataPlugin {
    /** Each filter item by name; a non-empty multi-basedata item also as NAME_id, the list of its ids. */
    public Map<String, Object> transQueryParam(ReportQueryParam param) {
        Map<String, Object> map = new HashMap<>();
        for (FilterItemInfo item : param.getFilter().getFilterItems()) {
            Object v = item.getValue();
            map.put(item.getPropName(), v);
            if (v instanceof DynamicObjectCollection && !((DynamicObjectCollection) v).isEmpty()) {
                map.put(item.getPropName() + "_id", ((DynamicObjectCollection) v).stream()
                        .map(o -> ((Number) o.getPkValue()).longValue()).collect(Collectors.toList()));
            }
        }
        return map;
    }
}
