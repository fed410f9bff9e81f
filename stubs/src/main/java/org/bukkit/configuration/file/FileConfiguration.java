// Stand-in for the Bukkit API: a configuration read from a file, held as a map of its values.
package org.bukkit.configuration.file;

import java.util.*;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration implements ConfigurationSection {

    /** Keys are read as text, as YAML may give numbers or booleans. */
    private final Map<String, Object> values = new LinkedHashMap<>();

    protected FileConfiguration(Map<?, ?> values) {
        values.forEach((key, value) -> this.values.put(String.valueOf(key), value));
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return values.get(path) instanceof Map<?, ?> map ? new FileConfiguration(map) {} : null;
    }

    @Override
    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null || value instanceof Map ? def : value.toString();
    }

    @Override
    public double getDouble(String path, double def) {
        return values.get(path) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean bool ? bool : def;
    }
}
