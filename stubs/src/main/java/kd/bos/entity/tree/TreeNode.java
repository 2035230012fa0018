// Stand-in for the host platform, not the real thing.
package kd.bos.entity.tree;

public class TreeNode {
    private final String id;

    public TreeNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
