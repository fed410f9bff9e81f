/*
 * Loads named broadcast messages from data/automessages.yml in the plugin folder and runs one
 * repeating task per enabled entry that sends the parsed message to every online player. load()
 * stops earlier tasks, rebuilds the map and starts tasks again, so calling it again acts as a
 * reload. runningTasks holds exactly the tasks that stopAll cancels.
 */
package dev.dorbetor.lazychat.autoMessages;

import dev.dorbetor.lazychat.LazyChat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class AutoMessages {

    private final LazyChat plugin;
    private final MiniMessage mm = MiniMessage.miniMessage();
    private final Map<String, AutoMessage> autoMessageMap = new HashMap<>();
    private final List<BukkitTask> runningTasks = new ArrayList<>();

    public AutoMessages(LazyChat plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        // Stopping before the rebuild keeps tasks from an earlier load from broadcasting alongside
        // the new ones.
        stopAll();

        File messagesFile = new File(plugin.getDataFolder(), "data/automessages.yml");
        if (!messagesFile.exists()) {
            // The bundled default is copied only when no file exists, so edits are never
            // overwritten.
            plugin.saveResource("data/automessages.yml", false);
        }

        FileConfiguration messages = YamlConfiguration.loadConfiguration(messagesFile);
        autoMessageMap.clear();

        // Only top-level keys are read; a key whose value is not a section is skipped silently.
        for (String key : messages.getKeys(false)) {
            ConfigurationSection section = messages.getConfigurationSection(key);
            if (section == null) continue;

            String message = section.getString("message", "");
            double time = section.getDouble("time", 0);
            boolean enabled = section.getBoolean("enabled", false);

            // Disabled entries with valid fields are still stored, so the logged count includes
            // entries that never run.
            if (message.isEmpty() || time <= 0) {
                plugin.getLogger().warning("AutoMessage '" + key + "' skipped (empty message or time <= 0)");
                continue;
            }

            autoMessageMap.put(key, new AutoMessage(message, time, enabled));
        }

        startAll();
        plugin.getLogger().info("Loaded " + autoMessageMap.size() + " auto-message(s).");
    }

    private void startAll() {
        for (var entry : autoMessageMap.entrySet()) {
            AutoMessage am = entry.getValue();
            if (!am.enabled()) continue;

            // Seconds become ticks at 20 per second, rounded: 2.5 s gives 50 ticks, while 0.02 s
            // rounds to 0 and is skipped.
            long ticks = Math.round(am.inSeconds() * 20);
            if (ticks <= 0) continue;

            // Parsed once per load; text changes take effect only after load() runs again.
            Component parsed = mm.deserialize(am.message());
            // The first send comes after one full interval, then every interval.
            BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    p.sendMessage(parsed);
                }
            }, ticks, ticks);

            runningTasks.add(task);
        }
    }

    public void stopAll() {
        for (BukkitTask task : runningTasks) {
            if (!task.isCancelled()) task.cancel();
        }
        // Emptied so the next startAll begins from a clean list.
        runningTasks.clear();
    }

    public Map<String, AutoMessage> getAutoMessageMap() {
        // An unmodifiable snapshot; later reloads don't change it.
        return Map.copyOf(autoMessageMap);
    }
}
