// Stand-in for the host platform, not the real thing.
package kd.bos.form.plugin.impt;

import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.ImportLogger;

/** A batch-import plug-in: the host sets the import options, then hands it the rows before saving them. */
public abstract class BatchImportPlugin {
    protected ImportContext ctx;

    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
    }

    /** The host's step: the rows left in the list are the ones it saves. */
    public void save(Map<String, Object> option, List<ImportBillData> billdatas, ImportLogger logger) {
        ctx = new ImportContext(option);
        beforeSave(billdatas, logger);
    }

    public static class ImportContext {
        private final Map<String, Object> option;

        ImportContext(Map<String, Object> option) {
            this.option = option;
        }

        /** The options of the import's header or rule, such as "importtype". */
        public Map<String, Object> getOption() {
            return option;
        }
    }
}
