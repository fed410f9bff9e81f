// Stand-in for the Bukkit API: registers listeners and hands events to them.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    /** Calls each registered @EventHandler method whose parameter accepts the event. */
    void callEvent(Event event);
}
