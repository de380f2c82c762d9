/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit.configuration;

import java.util.Set;

/** Values under dotted paths such as "appeals.website". */
public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    /** The value, or the default section's value, or null. */
    String getString(String path);

    /** The value, or def if this section does not set it. */
    String getString(String path, String def);

    long getLong(String path, long def);

    boolean getBoolean(String path, boolean def);

    /** The section at the path, or the default section's, or null. */
    ConfigurationSection getConfigurationSection(String path);
}
