/*
 * Tracks text display entities spawned as chat bubbles for living owners, using three maps that
 * must stay in step: bubble id to entity, owner id to that owner's bubble ids, and bubble id back
 * to owner id. Creating a bubble spawns the entity first, then fires a create event that can
 * cancel it or swap in another entity before it is registered. Only the public destroyBubble path
 * fires a destroy event; clearOwner, clearBubbles, shutdown and the prune timer remove entries
 * through destroyInternal directly. A timer started in the constructor prunes entries whose entity
 * has died or become invalid until shutdown cancels it.
 */
package dev.dorbetor.lazychat.api.tools;

import dev.dorbetor.lazychat.api.events.ChatBubbleCreateEvent;
import dev.dorbetor.lazychat.api.events.ChatBubbleDestroyEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.entity.Display;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ChatBubbleTools {

    /**
     * Bubble id to the spawned entity; its key set decides what counts as tracked for isTracked
     * and size().
     */
    private final Map<UUID, TextDisplay> bubbleMap = new ConcurrentHashMap<>();
    /**
     * Owner id to a concurrent set of that owner's bubble ids; destroyInternal drops the owner's
     * entry once its set empties.
     */
    private final Map<UUID, Set<UUID>> byOwner = new ConcurrentHashMap<>();
    /**
     * Reverse index used by destroyInternal to find which owner set to update.
     */
    private final Map<UUID, UUID> ownerOf = new ConcurrentHashMap<>();
    private final MiniMessage mm = MiniMessage.miniMessage();
    private final Plugin plugin;
    /**
     * Handle of the repeating prune task; set to null by shutdown.
     */
    private BukkitTask cleanupTask;

    public ChatBubbleTools(Plugin plugin) {
        this.plugin = plugin;
        // The timer is scheduled at once, so the instance must be built where the Bukkit scheduler
        // is usable.
        startCleanupTask();
    }

    public void createBubble(String message, Location location, LivingEntity owner) {
        // Unusable input silently skips creation.
        if (isInvalidInput(message, location, owner)) return;
        // The String is parsed as MiniMessage markup before anything is spawned.
        createBubbleInternal(mm.deserialize(message), location, owner);
    }

    public void createBubble(Component message, Location location, LivingEntity owner) {
        if (isInvalidInput(message, location, owner)) return;
        createBubbleInternal(message, location, owner);
    }

    // Returns true when the input is unusable and no bubble should be created.
    private boolean isInvalidInput(Object message, Location location, LivingEntity owner) {
        // Checked first so nothing touches TextDisplay on an API that lacks it.
        if (!FeatureChecker.Bubble.isSupported()) return true;
        if (owner == null || owner.isDead() || !owner.isValid()) return true;
        if (message == null) return true;
        // Only String messages are tested for blankness; a Component with empty content passes.
        if (message instanceof String s && s.isBlank()) return true;
        return location == null || location.getWorld() == null;
    }

    private void createBubbleInternal(Component message, Location location, LivingEntity owner) {
        // The event is built before spawning with a null bubble, and the spawn callback reads the
        // message from it.
        var event = new ChatBubbleCreateEvent(owner, false, message, location, null);
        // The callback configures the entity before it joins the world: line width 50, black
        // background, facing the viewer, not saved with its chunk.
        TextDisplay spawned = location.getWorld().spawn(location, TextDisplay.class, e -> {
            e.text(event.getMessageContent());
            e.setLineWidth(50);
            e.setBackgroundColor(Color.BLACK);
            e.setBillboard(Display.Billboard.CENTER);
            e.setPersistent(false);
            e.setViewRange(0.5f);
        });

        // Fired after the spawn, so listeners see the entity in the world and may cancel or set a
        // replacement on the event.
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            // On cancel, the spawned entity and any replacement are removed and nothing is
            // registered.
            TextDisplay toRemove = event.getBubble() != null ? event.getBubble() : spawned;
            if (toRemove.isValid()) toRemove.remove();
            if (spawned.isValid()) spawned.remove();
            return;
        }

        // A bubble set by a listener is tracked in place of the spawned one, under the original
        // owner, and the spawned one is removed.
        TextDisplay finalBubble = event.getBubble() != null ? event.getBubble() : spawned;
        if (finalBubble != spawned && spawned.isValid()) spawned.remove();
        register(finalBubble, owner.getUniqueId());
    }

    private void register(TextDisplay bubble, UUID ownerId) {
        UUID bubbleId = bubble.getUniqueId();
        bubbleMap.put(bubbleId, bubble);
        // computeIfAbsent creates the owner's concurrent set on the first bubble; later bubbles
        // add to it.
        byOwner.computeIfAbsent(ownerId, k -> ConcurrentHashMap.newKeySet()).add(bubbleId);
        ownerOf.put(bubbleId, ownerId);
    }

    public void destroyBubble(@Nullable TextDisplay bubble) {
        if (bubble == null) return;

        // A cancelled event leaves the bubble both in the world and tracked.
        var destroyEvent = new ChatBubbleDestroyEvent(false, bubble.text(), bubble.getLocation(), bubble);
        Bukkit.getPluginManager().callEvent(destroyEvent);
        if (destroyEvent.isCancelled()) return;

        // destroyInternal looks the entity up by id, so a bubble missing from bubbleMap is left in
        // the world.
        destroyInternal(bubble.getUniqueId());
    }

    public void destroyBubble(@Nullable UUID bubbleId) {
        if (bubbleId == null) return;

        TextDisplay bubble = bubbleMap.get(bubbleId);
        // Only tracked ids reach the event-firing overload.
        if (bubble == null) return;

        destroyBubble(bubble);
    }

    public void clearOwner(@Nullable UUID ownerId) {
        if (ownerId == null) return;
        // The owner's set is detached first, so destroyInternal finds no set for this owner and
        // only clears the other two maps; no events are fired.
        Set<UUID> ids = byOwner.remove(ownerId);
        if (ids == null || ids.isEmpty()) return;
        for (UUID id : new ArrayList<>(ids)) {
            destroyInternal(id);
        }
    }

    public void clearBubbles() {
        // Iterates a copy of the keys because destroyInternal removes from bubbleMap during the
        // loop.
        for (UUID id : new ArrayList<>(bubbleMap.keySet())) {
            destroyInternal(id);
        }
        // Resets all three indexes afterwards, including any ids the loop did not reach through
        // bubbleMap.
        bubbleMap.clear();
        byOwner.clear();
        ownerOf.clear();
    }

    public void shutdown() {
        if (cleanupTask != null) {
            cleanupTask.cancel();
            cleanupTask = null;
        }
        // Bubbles cleared here fire no destroy events.
        clearBubbles();
    }

    private void destroyInternal(UUID bubbleId) {
        // Each index is cleaned on its own, so an id missing from any map is tolerated and a
        // second call for the same id does nothing.
        TextDisplay bubble = bubbleMap.remove(bubbleId);
        UUID ownerId = ownerOf.remove(bubbleId);

        if (ownerId != null) {
            Set<UUID> set = byOwner.get(ownerId);
            if (set != null) {
                set.remove(bubbleId);
                if (set.isEmpty()) {
                    // The two-argument remove deletes the entry only if it still maps to this same
                    // set, so a set a concurrent register has just added to is not dropped.
                    byOwner.remove(ownerId, set);
                }
            }
        }

        // Only live entities are removed from the world; dead or invalid ones are just forgotten.
        if (bubble != null && !bubble.isDead() && bubble.isValid()) {
            bubble.remove();
        }
    }

    @NotNull
    public Collection<TextDisplay> getBubbles(@Nullable UUID ownerId) {
        if (ownerId == null) return Collections.emptyList();
        Set<UUID> ids = byOwner.get(ownerId);
        if (ids == null || ids.isEmpty()) return Collections.emptyList();

        List<TextDisplay> result = new ArrayList<>(ids.size());
        // Ids whose entity is missing, dead or invalid are skipped, so the result can be shorter
        // than size(ownerId).
        for (UUID id : ids) {
            TextDisplay bubble = bubbleMap.get(id);
            if (bubble != null && !bubble.isDead() && bubble.isValid()) {
                result.add(bubble);
            }
        }
        return result;
    }

    @Nullable
    public TextDisplay getBubble(@Nullable UUID ownerId) {
        Collection<TextDisplay> all = getBubbles(ownerId);
        // The first element follows the concurrent set's iteration order, not insertion order.
        return all.isEmpty() ? null : all.iterator().next();
    }

    public boolean hasBubbles(@Nullable UUID ownerId) {
        if (ownerId == null) return false;
        Set<UUID> ids = byOwner.get(ownerId);
        // Counts ids, not live entities, so this can be true for a dead bubble until the next
        // prune.
        return ids != null && !ids.isEmpty();
    }

    public boolean isTracked(@Nullable TextDisplay bubble) {
        return bubble != null && bubbleMap.containsKey(bubble.getUniqueId());
    }

    public int size() {
        return bubbleMap.size();
    }

    public int size(@Nullable UUID ownerId) {
        if (ownerId == null) return 0;
        Set<UUID> ids = byOwner.get(ownerId);
        return ids == null ? 0 : ids.size();
    }

    private void startCleanupTask() {
        // Runs every 20 ticks, the first after 20, dropping tracked entries whose entity is gone,
        // dead or invalid.
        cleanupTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (UUID bubbleId : new ArrayList<>(bubbleMap.keySet())) {
                TextDisplay bubble = bubbleMap.get(bubbleId);
                if (bubble == null || bubble.isDead() || !bubble.isValid()) {
                    destroyInternal(bubbleId);
                }
            }
        }, 20L, 20L);
    }
}
