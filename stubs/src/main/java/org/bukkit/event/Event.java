// Stand-in for the Bukkit API: the base of every event.
package org.bukkit.event;

public abstract class Event {

    private final boolean async;

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public abstract HandlerList getHandlers();
}
