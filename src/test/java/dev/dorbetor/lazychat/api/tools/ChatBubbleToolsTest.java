/*
 * Tests ChatBubbleTools on the StandInServer. Each test loads a fresh plugin and registers the
 * test class as a listener whose flags steer the create and destroy events. It then joins Alice
 * and compares what the tool tracks with the world's entity list. The tests cover MiniMessage and
 * Component text, rejected input, cancelled and replaced bubbles, destroying by entity or id,
 * silent clearing, the prune timer and disabling.
 */
package dev.dorbetor.lazychat.api.tools;

import static org.junit.jupiter.api.Assertions.*;

import dev.dorbetor.lazychat.LazyChat;
import dev.dorbetor.lazychat.api.events.ChatBubbleCreateEvent;
import dev.dorbetor.lazychat.api.events.ChatBubbleDestroyEvent;

import java.io.File;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.StandInServer;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChatBubbleToolsTest implements Listener {

    private final StandInServer server = StandInServer.get();
    private LazyChat plugin;
    private ChatBubbleTools tools;
    private Player alice;
    private UUID aliceId;
    private Location above;
    /**
     * The handlers read these flags when each event fires, so a test flips them between calls;
     * JUnit builds a fresh instance per test, so they start false.
     */
    private boolean cancelCreate, cancelDestroy;
    private TextDisplay replacement;
    private int destroyEvents;

    @EventHandler
    void onCreate(ChatBubbleCreateEvent event) {
        event.setCancelled(cancelCreate);
        // Once set, the replacement is handed to every later create event in that test.
        if (replacement != null) event.setBubble(replacement);
    }

    @EventHandler
    void onDestroy(ChatBubbleDestroyEvent event) {
        destroyEvents++;
        event.setCancelled(cancelDestroy);
    }

    @BeforeEach
    void start(@TempDir File plugins) throws Exception {
        plugin = (LazyChat) server.load(plugins);
        // load clears the server's listeners, so the test must register itself again after each
        // load.
        Bukkit.getPluginManager().registerEvents(this, plugin);
        tools = plugin.getChatBubbleTools();
        alice = server.join("Alice", 772);
        aliceId = alice.getUniqueId();
        above = new Location(server.getWorld(), 0, 66, 0);
    }

    private List<Entity> world() {
        return server.getWorld().getEntities();
    }

    private TextDisplay bubble(String text) {
        tools.createBubble(text, above, alice);
        // This relies on the world list keeping spawn order, so the newest bubble is the last
        // entry.
        return (TextDisplay) world().get(world().size() - 1);
    }

    @Test
    void createsFromMiniMessageOrComponentUnderALivingOwnerOnly() {
        TextDisplay red = bubble("<red>Hi</red>");
        tools.createBubble(Component.text("Yo"), above, alice);
        assertEquals(MiniMessage.miniMessage().deserialize("<red>Hi</red>"), red.text());
        assertEquals(Component.text("Yo"), ((TextDisplay) world().get(1)).text());
        assertEquals(2, tools.size(aliceId));
        assertTrue(tools.isTracked(red));

        Player bob = server.join("Bob", 772);
        bob.remove();
        // All three are rejected: blank text, an owner already removed, and a location with no
        // world; neither the tracked count nor the entity count moves past 2.
        tools.createBubble("  ", above, alice);
        tools.createBubble("gone", above, bob);
        tools.createBubble("nowhere", new Location(null, 0, 0, 0), alice);
        assertEquals(2, tools.size());
        assertEquals(2, world().size());
    }

    @Test
    void aCreateListenerCancelsOrSetsAReplacement() {
        cancelCreate = true;
        tools.createBubble("no", above, alice);
        assertEquals(0, tools.size());
        assertEquals(List.of(), world());

        cancelCreate = false;
        // The test spawns the replacement itself, so a world holding only it afterwards shows that
        // the tool's own display did not remain.
        replacement = server.getWorld().spawn(above, TextDisplay.class, e -> e.text(Component.text("other")));
        tools.createBubble("yes", above, alice);
        assertSame(replacement, tools.getBubble(aliceId));
        assertEquals(1, tools.size());
        assertEquals(List.of(replacement), world());
    }

    @Test
    void destroyByEntityOrIdFiresTheEventAndACancelKeepsTheBubble() {
        TextDisplay first = bubble("first");
        TextDisplay second = bubble("second");
        cancelDestroy = true;
        tools.destroyBubble(first);
        assertTrue(tools.isTracked(first) && world().contains(first));

        cancelDestroy = false;
        tools.destroyBubble(first);
        tools.destroyBubble(second.getUniqueId());
        // Three events: the cancelled one on first, then one each for first and second.
        assertEquals(3, destroyEvents);
        assertFalse(tools.hasBubbles(aliceId));
        assertEquals(List.of(), world());
    }

    @Test
    void clearOwnerAndClearBubblesFireNoEvents() {
        bubble("one");
        // Bob's bubble survives clearOwner for Alice, so one remains until clearBubbles.
        tools.createBubble("bob", above, server.join("Bob", 772));
        tools.clearOwner(aliceId);
        assertEquals(1, tools.size());
        tools.clearBubbles();
        assertEquals(0, tools.size());
        assertEquals(List.of(), world());
        assertEquals(0, destroyEvents);
    }

    @Test
    void aBubbleRemovedElsewhereIsDroppedByThePruneTimer() {
        // Removing the entity directly bypasses destroyBubble: getBubbles already leaves out the
        // dead display, while size still counts it until pruning.
        bubble("hi").remove();
        assertEquals(List.of(), tools.getBubbles(aliceId));
        // The prune does not happen in ticks 1 to 19 but does on tick 20, so the timer's first run
        // comes 20 ticks after enable.
        for (int i = 0; i < 19; i++) server.tick();
        assertEquals(1, tools.size(aliceId));
        server.tick();
        assertEquals(0, tools.size());
    }

    @Test
    void disablingThePluginRemovesAllBubblesAndStopsThePruneTimer() {
        bubble("one");
        plugin.onDisable();
        assertEquals(List.of(), world());

        // After disable, a new bubble is still tracked, but with the timer stopped its removed
        // entity is never pruned, even after 40 ticks.
        bubble("late").remove();
        for (int i = 0; i < 40; i++) server.tick();
        assertEquals(1, tools.size());
    }
}
