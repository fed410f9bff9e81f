// Stand-in for the Bukkit API: a world that entities are spawned into.
package org.bukkit;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;

public interface World {

    <T extends Entity> T spawn(Location location, Class<T> clazz, Consumer<? super T> function);

    List<Entity> getEntities();
}
