// Stand-in for the host platform, not the real thing.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

/** Calls every implementation of an extension point registered through java.util.ServiceLoader. */
public class PluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    public static <T> PluginProxy<T> create(Class<T> type, String extPointName) {
        PluginProxy<T> proxy = new PluginProxy<>();
        ServiceLoader.load(type).forEach(proxy.plugins::add);
        return proxy;
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>();
        plugins.forEach(p -> results.add(call.apply(p)));
        return results;
    }
}
