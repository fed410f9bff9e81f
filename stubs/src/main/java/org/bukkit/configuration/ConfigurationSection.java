// Stand-in for the Bukkit API: a section of a configuration, read by key.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    /** The keys of this section; deep is not followed by this stand-in. */
    Set<String> getKeys(boolean deep);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path, String def);

    double getDouble(String path, double def);

    boolean getBoolean(String path, boolean def);
}
