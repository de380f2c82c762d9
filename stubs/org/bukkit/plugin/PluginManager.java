/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** Keeps the listeners' event handlers and calls them when an event is fired. */
public class PluginManager {

    private static final class RegisteredHandler {
        private final Plugin plugin;
        private final Listener listener;
        private final Method method;
        private final EventPriority priority;

        private RegisteredHandler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.priority = priority;
        }
    }

    private final List<RegisteredHandler> handlers = new CopyOnWriteArrayList<>();

    /** Registers each public method of the listener that has @EventHandler and takes one event. */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Bukkit also registers non-public handler methods.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new RegisteredHandler(plugin, listener, method, annotation.priority()));
            }
        }
    }

    /**
     * Calls every handler for the event's type in priority order, LOWEST first, and in the order
     * they were registered within one priority. A handler that throws is logged, and the rest run.
     */
    public void callEvent(Event event) {
        // Bukkit rejects a synchronous event fired off the server thread; this stub does not.
        handlers.stream()
                .filter(handler -> handler.method.getParameterTypes()[0].isInstance(event))
                .sorted(Comparator.comparing(handler -> handler.priority))
                .forEach(handler -> {
                    try {
                        handler.method.invoke(handler.listener, event);
                    } catch (InvocationTargetException | IllegalAccessException e) {
                        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                        handler.plugin.getLogger().log(Level.SEVERE, "Could not pass "
                                + event.getClass().getSimpleName() + " to " + handler.plugin.getName(), cause);
                    }
                });
    }
}
