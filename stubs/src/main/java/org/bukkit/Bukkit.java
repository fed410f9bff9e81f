// Stand-in for the Bukkit API: static access to the one running stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.Collections;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static final StandInServer SERVER = new StandInServer();

    private Bukkit() {}

    public static PluginManager getPluginManager() {
        return SERVER;
    }

    public static BukkitScheduler getScheduler() {
        return SERVER;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(SERVER.players);
    }
}
