// Stand-in for the host platform, not the real thing.
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.stream.Collectors;

import host.Store;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.query.QFilter;

/** Org views from the stored bos_org_structure rows (view, org, parent, longnumber). */
public class OrgUnitServiceHelper {
    /** The ids of the orgs in the view with that number. */
    public static List<Long> getAllOrg(String viewNumber) {
        return Store.load("bos_org_structure", new QFilter("view.number", "=", viewNumber).toArray()).stream()
                .map(s -> s.getLong("org")).collect(Collectors.toList());
    }

    /** The view's root (its org with no parent), or null. */
    public static TreeNode getTreeRootNodeById(OrgTreeParam param) {
        QFilter root = new QFilter("view.number", "=", param.getOrgViewNumber()).and("parent", "is null", null);
        return Store.load("bos_org_structure", root.toArray()).stream()
                .map(s -> new TreeNode(String.valueOf(s.getLong("org")))).findFirst().orElse(null);
    }
}
