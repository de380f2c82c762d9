/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit;

public enum Material {
    AIR,
    BARRIER,
    FEATHER,
    GREEN_WOOL,
    IRON_SWORD,
    LIME_WOOL,
    ORANGE_WOOL,
    PAPER,
    RED_WOOL,
    WRITABLE_BOOK,
    YELLOW_WOOL
}
