package api.turbo.turboBansLite.utils;

import api.turbo.turboBansLite.TurboBansLite;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads the plugin's texts from messages.yml in its data folder, which is copied there from the
 * jar on first start. Messages come back with their '&' colour codes already translated.
 */
public class LanguageManager {

    private static final String MESSAGES_FILE = "messages.yml";

    private final TurboBansLite plugin;
    private FileConfiguration messages;

    public LanguageManager(TurboBansLite plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        File file = new File(plugin.getDataFolder(), MESSAGES_FILE);
        if (!file.exists()) {
            plugin.saveResource(MESSAGES_FILE, false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /** Returns the message at the path, or the path itself if the file has no such message. */
    public String getMessage(String path) {
        return getColor(messages.getString(path, path));
    }

    public String getMessageWithPrefix(String path) {
        return getMessage("general.prefix") + " " + getMessage(path);
    }

    public String getColor(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
