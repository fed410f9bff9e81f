// Stand-in for the Bukkit API: an entity that only displays something.
package org.bukkit.entity;

public interface Display extends Entity {

    void setBillboard(Billboard billboard);

    void setViewRange(float range);

    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }
}
