/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit.inventory;

/** What an inventory belongs to, such as a chest; menus have none. */
public interface InventoryHolder {
}
