// Stand-in for the host platform, not the real thing.
package kd.bos.form.events;

import java.util.EventObject;

/** Its source is the operation (an AbstractOperate). */
public class BeforeDoOperationEventArgs extends EventObject {
    public BeforeDoOperationEventArgs(Object operate) {
        super(operate);
    }
}
