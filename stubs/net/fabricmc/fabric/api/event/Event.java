// Stand-in for Fabric API's Event: the invoker calls the listeners phase by phase.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2960;

public class Event<T> {
    public static final class_2960 DEFAULT_PHASE = class_2960.method_60655("fabric", "default");
    private final List<class_2960> phases = new ArrayList<>(List.of(DEFAULT_PHASE));
    private final List<Map.Entry<class_2960, T>> listeners = new ArrayList<>();
    private final Class<T> type;

    public Event(Class<T> type) { this.type = type; }
    public void register(T listener) { register(DEFAULT_PHASE, listener); }

    public void register(class_2960 phase, T listener) {
        if (!phases.contains(phase)) phases.add(phase);
        listeners.add(Map.entry(phase, listener));
    }

    public void addPhaseOrdering(class_2960 first, class_2960 second) {
        phases.remove(first);
        if (!phases.contains(second)) phases.add(second);
        phases.add(phases.indexOf(second), first);
    }

    /**
     * Listeners are copied at each call, and the proxy returns null from every method; Fabric
     * combines listener results through the event's invoker factory.
     */
    public T invoker() {
        List<T> sorted = listeners.stream().sorted(Comparator.comparingInt(listener -> phases.indexOf(listener.getKey()))).map(Map.Entry::getValue).toList();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            for (T listener : sorted) method.invoke(listener, args);
            return null;
        }));
    }
}
