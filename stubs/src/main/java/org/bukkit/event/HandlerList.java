// Stand-in for the Bukkit API: the per-event-type handler list that each event class holds.
package org.bukkit.event;

public class HandlerList {
}
