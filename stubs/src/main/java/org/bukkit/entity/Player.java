// Stand-in for the Paper API: a connected player; sendMessage(Component) comes from Audience.
package org.bukkit.entity;

import net.kyori.adventure.audience.Audience;

public interface Player extends LivingEntity, Audience {

    int getProtocolVersion();
}
