/* Stand-in for the Minecraft server: a player, online or known by name only. */
package standin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer extends StandInSender implements Player {

    private final StandInServer server;
    private final UUID uniqueId;
    private final InetSocketAddress address;
    private volatile InventoryView openInventory;
    private volatile String kickMessage;

    StandInPlayer(StandInServer server, String name, InetSocketAddress address) {
        super(name);
        this.server = server;
        // As an offline-mode server makes it, so a name keeps its UUID across restarts.
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.address = address;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean hasPlayedBefore() {
        return server.hasPlayedBefore(getName());
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    /** Operators have every permission, other players none. */
    @Override
    public boolean hasPermission(String permission) {
        // Bukkit also grants players who are not operators any permission whose declared default
        // is true.
        return server.isOperator(getName());
    }

    @Override
    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    public void kickPlayer(String message) {
        kickMessage = message;
        openInventory = null;
        server.disconnect(this);
        StandInServer.show("[kick] " + getName() + ": " + message);
    }

    /** The message this player was last kicked or refused with, or null. */
    public String getKickMessage() {
        return kickMessage;
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(this, inventory);
        StandInServer.show("[inventory] " + getName() + " sees '" + openInventory.getTitle() + "'");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                StandInServer.show("  slot " + slot + ": " + item.getType() + " '" + item.getItemMeta().getDisplayName() + "'");
            }
        }
        return openInventory;
    }

    @Override
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    @Override
    public void closeInventory() {
        openInventory = null;
    }
}
