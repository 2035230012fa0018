// Stand-in for the host platform, not the real thing.
package kd.bos.report.events;

import java.util.EventObject;

/** Lets a plug-in show the report as a tree expanding on one column. */
public class TreeReportListEvent extends EventObject {
    private boolean treeReportList;
    private String treeExpandColId;

    public TreeReportListEvent(Object source) {
        super(source);
    }

    public boolean isTreeReportList() {
        return treeReportList;
    }

    public void setTreeReportList(boolean treeReportList) {
        this.treeReportList = treeReportList;
    }

    public String getTreeExpandColId() {
        return treeExpandColId;
    }

    public void setTreeExpandColId(String treeExpandColId) {
        this.treeExpandColId = treeExpandColId;
    }
}
