// Stand-in for the Bukkit API: an entity in a world.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity {

    UUID getUniqueId();

    Location getLocation();

    boolean isDead();

    boolean isValid();

    void remove();

    void setPersistent(boolean persistent);
}
