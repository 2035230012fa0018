// Stand-in for the host platform, not the real thing.
package kd.bos.form;

/** Asks the host to call the plug-in's closedCallBack with this action id when the shown form closes. */
public class CloseCallBack {
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
