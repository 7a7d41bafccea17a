// Stand-in for the Bukkit API's PluginManager: enabled plug-ins by name, and event handlers.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    // The PlaceholderAPI stand-in counts as an installed plug-in.
    private final Set<String> enabled = new HashSet<>(Set.of("PlaceholderAPI"));
    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();

    public void enablePlugin(JavaPlugin plugin) {
        plugin.onEnable();
        enabled.add(plugin.getName());
    }

    public boolean isPluginEnabled(String name) {
        return enabled.contains(name);
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) {
                handlers.add(Map.entry(method, listener));
            }
        }
    }

    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) {
                // A throwing handler stops later ones here; Bukkit logs the error and still calls
                // the rest.
                handler.getKey().invoke(handler.getValue(), event);
            }
        }
    }
}
