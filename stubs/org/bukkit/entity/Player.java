/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface Player extends CommandSender, OfflinePlayer {

    /** Disconnects the player, who sees the message. */
    void kickPlayer(String message);

    InventoryView openInventory(Inventory inventory);

    /** The inventory the player has open, or null. */
    InventoryView getOpenInventory();

    void closeInventory();

    InetSocketAddress getAddress();
}
