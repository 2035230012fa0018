// Stand-in for the host platform, not the real thing.
package kd.bos.base;

import kd.bos.form.FormShowParameter;

/** Opens one record of a basedata form. */
public class BaseShowParameter extends FormShowParameter {
    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }
}
