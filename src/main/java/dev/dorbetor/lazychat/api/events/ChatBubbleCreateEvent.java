/*
 * Cancellable Bukkit event fired when a chat bubble is about to be tracked for a living owner. It
 * carries the owner, the message, the spawn location and the text display. A listener may cancel
 * it, which leaves no bubble in the world, or swap the display through setBubble, which makes the
 * swapped one the owner's tracked bubble, as ChatBubbleToolsTest checks.
 */
package dev.dorbetor.lazychat.api.events;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.TextDisplay;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class ChatBubbleCreateEvent extends Event implements Cancellable {

    /**
     * One static list serves all instances; Bukkit registers listeners for this event type through
     * the static getHandlerList.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final LivingEntity owner;
    private final Component message;
    private final Location location;
    /**
     * Left non-final so that setBubble can swap it while the event is being dispatched.
     */
    private TextDisplay bubble;
    private boolean cancelled;

    public ChatBubbleCreateEvent(LivingEntity owner, boolean isAsync, Component message, Location location, TextDisplay bubble) {
        super(isAsync);
        this.owner = owner;
        this.message = message;
        this.location = location;
        this.bubble = bubble;
    }

    public LivingEntity getOwner() {
        return owner;
    }

    public Component getMessageContent() {
        return message;
    }

    public Location getLocation() {
        return location;
    }

    public TextDisplay getBubble() {
        return bubble;
    }

    public void setBubble(TextDisplay bubble) {
        this.bubble = bubble;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
