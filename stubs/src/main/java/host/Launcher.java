// Stand-in for the host platform's launcher: it loads DATA.json into the store and plays one verb, not the real thing.
package host;

import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;

/** Usage: DATA.json VERB ARGS... (verbs in the README). */
public class Launcher {
    public static void main(String[] args) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        System.out.print(run(data, Arrays.copyOfRange(args, 1, args.length)));
    }

    /** Loads the data and plays the verb; returns what the host prints. */
    public static String run(String data, String... args) throws Exception {
        Store.load(JSON.parseObject(data, Feature.OrderedField));
        StringBuilder out = new StringBuilder();
        try {
            switch (args[0]) {
                case "service":
                    service(args[1], out);
                    break;
                case "validate":
                    AbstractValidator validator = (AbstractValidator) create(args[1]);
                    validator.setDataEntities(entities(args[2], Arrays.copyOfRange(args, 4, args.length)));
                    validator.validate();
                    errors(validator.getErrors(), out);
                    break;
                case "op":
                    OpVerb.op(args, out);
                    break;
                case "import":
                    OpVerb.importRows(args, out);
                    break;
                case "report":
                    ReportVerb.report(args[1], args[2], out);
                    break;
                case "form":
                    FormVerb.form(args[1], args[2], out);
                    break;
                default:
                    out.append("unknown verb ").append(args[0]).append('\n');
            }
        } catch (RuntimeException e) {
            out.append("error: ").append(e.getMessage()).append('\n');
        }
        return out.toString();
    }

    private static void service(String name, StringBuilder out) throws ReflectiveOperationException {
        java.lang.reflect.Method get = Class.forName("kd.tmc.am.servicehelper.ServiceFactory").getMethod("getService", String.class);
        try {
            Object first = get.invoke(null, name);
            out.append(first.getClass().getName()).append("\nsame instance: ").append(first == get.invoke(null, name)).append('\n');
        } catch (InvocationTargetException e) {
            out.append("error: ").append(e.getCause().getMessage()).append('\n');
        }
    }

    /** A new instance of the named plug-in class. */
    public static Object create(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /** The stored records of the entity with those ids, in that order, each wrapped for a validator. */
    public static ExtendedDataEntity[] entities(String entity, String[] ids) {
        ExtendedDataEntity[] result = new ExtendedDataEntity[ids.length];
        for (int i = 0; i < ids.length; i++) {
            List<DynamicObject> found = Store.load(entity, new QFilter[]{new QFilter("id", "=", ids[i])});
            if (found.isEmpty()) {
                throw new IllegalArgumentException("no " + entity + " with id " + ids[i]);
            }
            result[i] = new ExtendedDataEntity(found.get(0), i);
        }
        return result;
    }

    /** Prints each validator error, or "no errors". */
    public static void errors(List<String> errors, StringBuilder out) {
        if (errors.isEmpty()) {
            out.append("no errors\n");
        }
        errors.forEach(e -> out.append(e).append('\n'));
    }
}
