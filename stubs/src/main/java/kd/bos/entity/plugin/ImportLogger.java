// Stand-in for the host platform, not the real thing.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** Collects the rows an import plug-in fails, each as "row N failed: message". */
public class ImportLogger {
    private final List<String> failed = new ArrayList<>();
    private String entry;

    public ImportLogger log(Integer startIndex, String message) {
        entry = "row " + startIndex + " failed: " + message;
        return this;
    }

    public ImportLogger fail() {
        failed.add(entry);
        return this;
    }

    public List<String> getFailed() {
        return failed;
    }
}
