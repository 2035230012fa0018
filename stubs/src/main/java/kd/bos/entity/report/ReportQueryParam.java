// Stand-in for the host platform, not the real thing.
package kd.bos.entity.report;

/** What a report's data plug-in is queried with: its filter. */
public class ReportQueryParam {
    private final FilterInfo filter = new FilterInfo();

    public FilterInfo getFilter() {
        return filter;
    }
}
