// Stand-in for the host platform, not the real thing.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** The fields to load onto the entities; in memory whole records are loaded anyway. */
public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
