// Stand-in for the host platform, not the real thing.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

/** One instance per class name, created by reflection on first request. */
public class TypesContainer {
    private static final Map<String, Object> INSTANCES = new HashMap<>();

    public static synchronized Object getOrRegisterSingletonInstance(String className) {
        Object instance = INSTANCES.get(className);
        if (instance == null) {
            try {
                instance = Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            INSTANCES.put(className, instance);
        }
        return instance;
    }
}
