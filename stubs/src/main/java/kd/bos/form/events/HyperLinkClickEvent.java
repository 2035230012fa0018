// Stand-in for the host platform, not the real thing.
package kd.bos.form.events;

import java.util.EventObject;

/** A click on a hyperlink cell; its source is the grid. */
public class HyperLinkClickEvent extends EventObject {
    private final int rowIndex;
    private final String fieldName;

    public HyperLinkClickEvent(Object source, int rowIndex, String fieldName) {
        super(source);
        this.rowIndex = rowIndex;
        this.fieldName = fieldName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public String getFieldName() {
        return fieldName;
    }
}
