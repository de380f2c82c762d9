/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOnline();
}
