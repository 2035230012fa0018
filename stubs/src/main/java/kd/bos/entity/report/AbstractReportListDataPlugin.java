// Stand-in for the host platform, not the real thing.
package kd.bos.entity.report;

import kd.bos.algo.DataSet;

/** A report's data plug-in: the host calls query when the report searches. */
public abstract class AbstractReportListDataPlugin {
    public abstract DataSet query(ReportQueryParam param, Object selectedObj) throws Throwable;
}
