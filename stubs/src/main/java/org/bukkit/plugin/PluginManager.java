// Stand-in for the Paper API: registers listeners and calls their handlers in priority order.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginManager {

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler spec) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only methods declared on the listener's own class count; Paper also picks up inherited
        // public handlers, and refuses listeners of a disabled plugin.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler spec = method.getAnnotation(EventHandler.class);
            if (spec != null && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, spec));
            }
        }
        // A stable sort keeps registration order within one priority.
        handlers.sort(Comparator.comparing(handler -> handler.spec().priority()));
    }

    /**
     * Returns the event for chaining; Paper's callEvent returns nothing.
     */
    public <T extends Event> T callEvent(T event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || handler.spec().ignoreCancelled() && event.isCancelled()) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException failure) {
                Logger.getLogger(handler.plugin().getName()).log(Level.SEVERE,
                        "Could not pass " + event.getClass().getSimpleName(), failure.getCause());
            }
        }
        return event;
    }

    public void enablePlugin(JavaPlugin plugin) {
        plugin.setEnabled(true);
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            handlers.removeIf(handler -> handler.plugin() == plugin);
        }
    }
}
