// Stand-in for the host platform, not the real thing.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.DynamicObject;

/** The rows shown by a report grid. */
public interface IReportListModel {
    DynamicObject getRowData(int row);
}
