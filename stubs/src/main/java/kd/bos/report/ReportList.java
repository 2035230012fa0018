// Stand-in for the host platform, not the real thing.
package kd.bos.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.IReportListModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;

/** The report grid: the rows of the last search, the selected rows and the hyperlink listeners. */
public class ReportList extends Control {
    private final EntryState entryState = new EntryState();
    private List<DynamicObject> rows = new ArrayList<>();

    public ReportList(String key) {
        super(key);
    }

    public void addHyperClickListener(HyperLinkClickListener listener) {
        listeners.add(listener);
    }

    public void hyperLinkClick(int row, String field) {
        HyperLinkClickEvent evt = new HyperLinkClickEvent(this, row, field);
        listeners.forEach(l -> ((HyperLinkClickListener) l).hyperLinkClick(evt));
    }

    public IReportListModel getReportModel() {
        return rows::get;
    }

    public void setRows(List<DynamicObject> rows) {
        this.rows = rows;
    }

    public EntryState getEntryState() {
        return entryState;
    }

    public static class EntryState {
        private int[] selectedRows = new int[0];

        public int[] getSelectedRows() {
            return selectedRows;
        }

        public void setSelectedRows(int[] selectedRows) {
            this.selectedRows = selectedRows;
        }
    }
}
