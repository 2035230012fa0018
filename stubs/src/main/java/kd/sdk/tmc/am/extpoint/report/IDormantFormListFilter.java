// Stand-in for the host platform's SDK extension point, not the real thing.
package kd.sdk.tmc.am.extpoint.report;

import java.util.List;

import kd.bos.entity.report.FilterInfo;
import kd.bos.orm.query.QFilter;

/** Adds filters on the accounts of the dormant accounts report. */
public interface IDormantFormListFilter {
    void setIFilters(List<QFilter> qFilters, FilterInfo filterInfo);
}
