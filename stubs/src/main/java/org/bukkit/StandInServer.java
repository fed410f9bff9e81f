// Stand-in for the Paper server: loads the plug-in, keeps players, one world, listeners and
// ticking tasks, and with main() runs as a small host on the command line.
package org.bukkit;

import java.io.*;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.*;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements PluginManager, BukkitScheduler {

    final List<Player> players = new ArrayList<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private StandInWorld world = new StandInWorld();
    private long currentTick;

    public static StandInServer get() {
        return Bukkit.SERVER;
    }

    /** Starts afresh: reads plugin.yml from the class path, creates the main class and enables it. */
    public synchronized JavaPlugin load(File pluginsFolder) throws Exception {
        players.clear();
        listeners.clear();
        tasks.clear();
        world = new StandInWorld();
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(Objects.requireNonNull(in, "No plugin.yml on the class path"));
        }
        String name = String.valueOf(description.get("name"));
        JavaPlugin plugin = Class.forName(String.valueOf(description.get("main")), true, loader)
                .asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(name, new File(pluginsFolder, name));
        plugin.getLogger().info("Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    public synchronized StandInPlayer join(String name, int protocolVersion) {
        StandInPlayer player = new StandInPlayer(name, protocolVersion, new Location(world, 0, 64, 0));
        players.add(player);
        return player;
    }

    public World getWorld() {
        return world;
    }

    public synchronized void tick() {
        currentTick++;
        tasks.removeIf(Task::isCancelled);
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.next <= currentTick) {
                task.next += task.period;
                task.runnable.run();
            }
        }
    }

    @Override
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.runnable = runnable;
        task.next = currentTick + delay;
        task.period = period;
        tasks.add(task);
        return task;
    }

    @Override
    public synchronized void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    @Override
    public void callEvent(Event event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getDeclaredMethods()) {
                if (!method.isAnnotationPresent(EventHandler.class) || method.getParameterCount() != 1
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.setAccessible(true);
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Listener failed on " + event.getClass().getSimpleName(), e);
                }
            }
        }
    }

    /** Host: players named on the command line, 20 ticks a second, until "stop" or end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer server = get();
        JavaPlugin plugin = server.load(new File("plugins"));
        for (String name : args) server.join(name, 772);
        ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor();
        clock.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {}
        clock.shutdown();
        clock.awaitTermination(5, TimeUnit.SECONDS);
        plugin.onDisable();
    }

    private static final class Task implements BukkitTask {
        private Runnable runnable;
        private long next, period;
        private volatile boolean cancelled;

        @Override
        public void cancel() {
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }
    }

    public static class StandInWorld implements World {
        private final List<Entity> entities = new ArrayList<>();

        @Override
        public synchronized <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function) {
            T entity = clazz.cast(new StandInTextDisplay(location)); // only text displays are spawned
            function.accept(entity);
            entities.add(entity);
            return entity;
        }

        @Override
        public synchronized List<Entity> getEntities() {
            return new ArrayList<>(entities);
        }
    }

    public static class StandInEntity implements Entity {
        private final UUID id = UUID.randomUUID();
        private final Location location;
        private boolean dead;

        StandInEntity(Location location) {
            this.location = location;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public Location getLocation() {
            return location;
        }

        @Override
        public boolean isDead() {
            return dead;
        }

        @Override
        public boolean isValid() {
            return !dead;
        }

        @Override
        public void remove() {
            dead = true;
            if (location.getWorld() instanceof StandInWorld standInWorld) {
                synchronized (standInWorld) {
                    standInWorld.entities.remove(this);
                }
            }
        }

        // Nothing is saved with chunks here.
        @Override
        public void setPersistent(boolean persistent) {}
    }

    public static class StandInPlayer extends StandInEntity implements Player {
        private final String name;
        private final int protocolVersion;
        private final List<Component> received = new ArrayList<>();

        StandInPlayer(String name, int protocolVersion, Location location) {
            super(location);
            this.name = name;
            this.protocolVersion = protocolVersion;
        }

        @Override
        public synchronized void sendMessage(Component message) {
            received.add(message);
            System.out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
        }

        public synchronized List<Component> received() {
            return new ArrayList<>(received);
        }

        @Override
        public int getProtocolVersion() {
            return protocolVersion;
        }
    }

    public static class StandInTextDisplay extends StandInEntity implements TextDisplay {
        private Component text = Component.empty();

        StandInTextDisplay(Location location) {
            super(location);
        }

        @Override
        public Component text() {
            return text;
        }

        @Override
        public void text(Component text) {
            this.text = text;
        }

        // How the text is drawn matters only to a renderer, and this host renders nothing.
        @Override
        public void setLineWidth(int width) {}
        @Override
        public void setBackgroundColor(Color color) {}
        @Override
        public void setBillboard(Billboard billboard) {}
        @Override
        public void setViewRange(float range) {}
    }
}
