// Stand-in for the host platform's operation and import runners, played by the launcher; not the real thing.
package host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/** The verbs op and import. */
public final class OpVerb {
    /** What reached outside the app during an operation (requests to other apps, cache clears), in order. */
    public static final List<String> REACHED = new ArrayList<>();

    private OpVerb() {
    }

    /** op CLASS ENTITY OPKEY ID...: the operation pipeline on the stored records. */
    public static void op(String[] args, StringBuilder out) throws ReflectiveOperationException {
        REACHED.clear();
        AbstractOperationServicePlugIn plugin = (AbstractOperationServicePlugIn) Launcher.create(args[1]);
        ExtendedDataEntity[] extended = Launcher.entities(args[2], Arrays.copyOfRange(args, 4, args.length));
        DynamicObject[] entities = new DynamicObject[extended.length];
        for (int i = 0; i < extended.length; i++) {
            entities[i] = extended[i].getDataEntity();
        }
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugin.onAddValidators(validators);
        List<String> errors = new ArrayList<>();
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setDataEntities(extended);
            validator.validate();
            errors.addAll(validator.getErrors());
        }
        if (!errors.isEmpty()) {
            Launcher.errors(errors, out);
            return;
        }
        plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(entities));
        plugin.beginOperationTransaction(new BeginOperationTransactionArgs(entities));
        SaveServiceHelper.save(entities);
        plugin.endOperationTransaction(new EndOperationTransactionArgs(entities));
        plugin.afterExecuteOperationTransaction(new AfterOperationArgs(entities));
        for (DynamicObject o : entities) {
            out.append(JSON.toJSONString(record(o))).append('\n');
        }
        REACHED.forEach(r -> out.append(r).append('\n'));
    }

    /** import CLASS ENTITY IMPORTTYPE ROWS.json: the rows through the plug-in's beforeSave. */
    public static void importRows(String[] args, StringBuilder out) throws Exception {
        BatchImportPlugin plugin = (BatchImportPlugin) Launcher.create(args[1]);
        JSONArray rows = (JSONArray) JSON.parse(new String(Files.readAllBytes(Paths.get(args[4])), StandardCharsets.UTF_8), Feature.OrderedField);
        List<ImportBillData> billdatas = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            billdatas.add(new ImportBillData(rows.getJSONObject(i), i));
        }
        Map<String, Object> option = new JSONObject().fluentPut("importtype", args[3]);
        ImportLogger logger = new ImportLogger();
        plugin.save(option, billdatas, logger);
        logger.getFailed().forEach(f -> out.append(f).append('\n'));
        for (ImportBillData row : billdatas) {
            out.append("row ").append(row.getStartIndex()).append(" to save: ").append(JSON.toJSONString(row.getData(), SerializerFeature.DisableCircularReferenceDetect)).append('\n');
        }
    }

    /** The record's values, references as ids, entries as lists of rows, dates as yyyy-MM-dd. */
    private static JSONObject record(DynamicObject o) {
        JSONObject json = new JSONObject(true);
        for (Map.Entry<String, Object> e : o.getValues().entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                JSONArray rows = new JSONArray();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(v instanceof MulBasedataDynamicObjectCollection ? row.getDynamicObject("fbasedataid").getPkValue() : record(row));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).getPkValue();
            } else if (v instanceof Date) {
                v = new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
            }
            json.put(e.getKey(), v);
        }
        return json;
    }
}
