/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemorySection;

/** A configuration read from a file. */
public abstract class FileConfiguration extends MemorySection {

    protected FileConfiguration(Map<?, ?> values) {
        super(values, null);
    }

    /** Where this configuration has no value, getString(path) and sections come from defaults. */
    public void setDefaults(ConfigurationSection defaults) {
        this.defaults = defaults;
    }
}
