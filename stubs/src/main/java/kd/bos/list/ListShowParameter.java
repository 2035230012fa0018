// Stand-in for the host platform, not the real thing.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

/** Opens the list of a bill form, filtered by its list filter. */
public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
