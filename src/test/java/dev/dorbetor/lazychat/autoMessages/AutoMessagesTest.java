/*
 * Tests AutoMessages on the StandInServer. Each test starts the plugin with a given
 * automessages.yml, or with none, captures the plugin's log messages, joins players and ticks the
 * clock to see which messages arrive and when. The tests cover copying the default file, skipping
 * unusable entries, once-per-interval delivery, reload and disable.
 */
package dev.dorbetor.lazychat.autoMessages;

import static org.junit.jupiter.api.Assertions.*;

import dev.dorbetor.lazychat.LazyChat;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.logging.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.StandInServer;
import org.bukkit.StandInServer.StandInPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutoMessagesTest {

    /**
     * This is the plugin's own logger, since JavaPlugin.init names the logger after the plugin
     * name, which the data path below shows is LazyChat.
     */
    private static final Logger LOGGER = Logger.getLogger("LazyChat");
    private final StandInServer server = StandInServer.get();
    private final List<String> log = new ArrayList<>();
    @TempDir
    File plugins;

    private LazyChat start(String yaml) throws Exception {
        // A new handler is added on every start and never removed, so a test that starts twice may
        // log a record twice; the checks use contains, which that does not affect.
        LOGGER.addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }
        });
        // With null the folder stays empty, so the plugin copies its bundled default file.
        if (yaml != null) {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), yaml);
        }
        return (LazyChat) server.load(plugins);
    }

    private Path file() {
        return plugins.toPath().resolve("LazyChat/data/automessages.yml");
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    @Test
    void firstStartCopiesTheDefaultAndNeverOverwritesAnEditedFile() throws Exception {
        LazyChat plugin = start(null);
        assertTrue(log.contains("Loaded 2 auto-message(s)."));
        assertTrue(Files.exists(file()));
        plugin.onDisable();

        String edited = "only: {message: hi, time: 5, enabled: true}\n";
        plugin = start(edited);
        assertEquals(edited, Files.readString(file()));
        assertEquals(Set.of("only"), plugin.getAutoMessages().getAutoMessageMap().keySet());
    }

    @Test
    void enabledEntriesReachEveryPlayerOncePerIntervalAndUnusableOnesAreSkipped() throws Exception {
        // Each line tests one case: an empty message and a time of 0 are skipped with a log line,
        // a non-mapping value is dropped, and a disabled entry is kept in the map but never sent.
        LazyChat plugin = start("""
                empty: {message: '', time: 1, enabled: true}
                zero: {message: zero, time: 0, enabled: true}
                notASection: 5
                disabled: {message: disabled, time: 1, enabled: false}
                hello: {message: <red>Hello</red>, time: 1, enabled: true}
                """);
        StandInPlayer alice = server.join("Alice", 772);
        StandInPlayer bob = server.join("Bob", 772);
        assertEquals(Set.of("disabled", "hello"), plugin.getAutoMessages().getAutoMessageMap().keySet());
        assertTrue(log.contains("AutoMessage 'zero' skipped (empty message or time <= 0)"));
        assertTrue(log.contains("AutoMessage 'empty' skipped (empty message or time <= 0)"));
        // A time of 1 amounts to 20 ticks here, so nothing arrives in ticks 1 to 19 and the first
        // message comes on tick 20.
        ticks(19);
        assertEquals(List.of(), alice.received());
        ticks(1);
        Component hello = MiniMessage.miniMessage().deserialize("<red>Hello</red>");
        assertEquals(List.of(hello), alice.received());
        ticks(20);
        // Two deliveries after 40 ticks, and only hello, so the disabled entry never sends.
        assertEquals(List.of(hello, hello), bob.received());
    }

    @Test
    void reloadReplacesTheOldTasksAndDisableStopsThem() throws Exception {
        LazyChat plugin = start("a: {message: old, time: 1, enabled: true}\n");
        StandInPlayer alice = server.join("Alice", 772);
        ticks(10);
        Files.writeString(file(), "a: {message: new, time: 1, enabled: true}\n");
        // The reload comes at tick 10. Twenty ticks later only the new text has arrived once, so
        // the old task never fired at tick 20 and the new timer counts from the reload.
        plugin.getAutoMessages().load();
        ticks(20);
        assertEquals(List.of(Component.text("new")), alice.received());

        plugin.onDisable();
        ticks(40);
        assertEquals(1, alice.received().size());
    }
}
