// Stand-in for the host platform, not the real thing.
package kd.bos.form.field;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeF7SelectEvent;
import kd.bos.form.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;

/** A basedata picker: its fixed filter and the listeners run before it opens. */
public class BasedataEdit extends Control {
    private QFilter qFilter;

    public BasedataEdit(String key) {
        super(key);
    }

    public QFilter getQFilter() {
        return qFilter;
    }

    public void setQFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** Runs the listeners in order, stopping once one cancels. */
    public BeforeF7SelectEvent beforeF7Select(FormShowParameter parameter) {
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(this, parameter);
        for (Object l : listeners) {
            if (!evt.isCancel()) {
                ((BeforeF7SelectListener) l).beforeF7Select(evt);
            }
        }
        return evt;
    }
}
