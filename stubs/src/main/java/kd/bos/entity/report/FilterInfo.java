// Stand-in for the host platform, not the real thing.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

/** A report's filter: its items by name (adding a name again replaces it) and the common filters. */
public class FilterInfo {
    private Map<String, QFilter> commFilter = new HashMap<>();
    private final Map<String, FilterItemInfo> items = new LinkedHashMap<>();

    public Map<String, QFilter> getCommFilter() {
        return commFilter;
    }

    public void setCommFilter(Map<String, QFilter> commFilter) {
        this.commFilter = commFilter;
    }

    public List<FilterItemInfo> getFilterItems() {
        return new ArrayList<>(items.values());
    }

    public void addFilterItem(String name, Object value) {
        items.put(name, new FilterItemInfo(name, value));
    }

    public FilterItemInfo getFilterItem(String name) {
        return items.get(name);
    }

    public boolean getBoolean(String name) {
        FilterItemInfo item = items.get(name);
        return item != null && Boolean.TRUE.equals(item.getValue());
    }

    public String getString(String name) {
        FilterItemInfo item = items.get(name);
        return item == null || item.getValue() == null ? null : item.getValue().toString();
    }
}
