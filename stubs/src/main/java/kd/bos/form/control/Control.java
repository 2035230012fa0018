// Stand-in for the host platform, not the real thing.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

public class Control {
    private final String key;
    protected final List<Object> listeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void clearListeners() {
        listeners.clear();
    }
}
