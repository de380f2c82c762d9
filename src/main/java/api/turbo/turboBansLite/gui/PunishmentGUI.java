/*
 * Chest menu that turns clicks on labelled items into punishment commands, run as the staff member
 * who clicked. openPunishmentMenu builds a 54-slot inventory titled with the configured menu
 * title, " - " and the target's name. onInventoryClick recognises the menu by that title prefix
 * and reads the target name back from the title's last word. It then maps the clicked item's
 * material to a command line, closes the menu and dispatches the command. The title is coloured
 * once in the constructor, and the instance registers itself as a listener there.
 */
package api.turbo.turboBansLite.gui;

import api.turbo.turboBansLite.TurboBansLite;
import api.turbo.turboBansLite.utils.LanguageManager;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PunishmentGUI implements Listener {

    private final TurboBansLite plugin;
    private final LanguageManager lang;
    private final String menuTitle;

    public PunishmentGUI(TurboBansLite plugin) {
        this.plugin = plugin;
        // Builds its own LanguageManager from the plugin instead of receiving a shared one.
        this.lang = new LanguageManager(plugin);
        this.menuTitle = lang.getColor(lang.getMessage("gui.punishment-menu.title"));
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void openPunishmentMenu(Player opener, OfflinePlayer target) {
        // onInventoryClick parses this title format. The 54 slots form six rows of nine, so the
        // buttons sit in the second row (10 to 16) and the fourth row (28 to 32).
        Inventory gui = Bukkit.createInventory(null, 54, menuTitle + " - " + target.getName());

        gui.setItem(10, createGuiItem(Material.IRON_SWORD, "gui.punishment-menu.kick-item", target));
        gui.setItem(12, createGuiItem(Material.WRITABLE_BOOK, "gui.punishment-menu.warn-item", target));
        gui.setItem(14, createGuiItem(Material.PAPER, "gui.punishment-menu.history-item", target));
        gui.setItem(16, createGuiItem(Material.BARRIER, "gui.punishment-menu.ban-item", target));
        gui.setItem(28, createGuiItem(Material.FEATHER, "gui.punishment-menu.mute-item", target));
        gui.setItem(30, createGuiItem(Material.GREEN_WOOL, "gui.punishment-menu.unban-item", target));
        gui.setItem(32, createGuiItem(Material.YELLOW_WOOL, "gui.punishment-menu.unmute-item", target));


        opener.openInventory(gui);
    }

    private ItemStack createGuiItem(Material material, String messagePath, OfflinePlayer target) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The name comes from the ".name" message with {player} replaced by the target's name. The
        // lore is the ".lore" message split into lines, with each line coloured separately.
        meta.setDisplayName(lang.getColor(lang.getMessage(messagePath + ".name").replace("{player}", target.getName())));

        List<String> lore = lang.getMessage(messagePath + ".lore").lines()
            .map(line -> lang.getColor(line))
            .collect(Collectors.toList());
        meta.setLore(lore);

        item.setItemMeta(meta);
        return item;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Any open view whose title starts with the menu title is treated as this menu.
        if (!event.getView().getTitle().startsWith(menuTitle)) {
            return;
        }

        // Cancelled before the remaining checks, so even clicks on empty slots or in the player's
        // own inventory cannot move items.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();

        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return;
        }
        // Only clicks in the menu itself act; clicks in the player's inventory below it are
        // ignored.
        if (event.getClickedInventory() != event.getView().getTopInventory()) {
            return;
        }

        // For a title like "Punish - Steve", the text after the last space gives "Steve".
        String targetName = event.getView().getTitle().substring(event.getView().getTitle().lastIndexOf(" ") + 1);
        String commandToExecute = null;

        // The material identifies the button, so every button needs a distinct material. Any other
        // material leaves the command null, and the click does nothing.
        switch (clickedItem.getType()) {
            case IRON_SWORD:
                commandToExecute = "turbokick " + targetName + " GUI";
                break;
            case WRITABLE_BOOK:
                commandToExecute = "turbowarn " + targetName + " GUI";
                break;
            case PAPER:
                commandToExecute = "turbohistory " + targetName;
                break;
            case BARRIER:
                commandToExecute = "turboban " + targetName + " GUI";
                break;
            case FEATHER:
                // Mutes from this menu use a fixed one-hour duration
                commandToExecute = "turbomute " + targetName + " 1h GUI";
                break;
            case GREEN_WOOL:
                commandToExecute = "turbounban " + targetName;
                break;
            case YELLOW_WOOL:
                commandToExecute = "turbounmute " + targetName;
                break;
        }

        if (commandToExecute != null) {
            // The menu closes before the command runs as the clicking player.
            player.closeInventory();
            Bukkit.dispatchCommand(player, commandToExecute);
        }
    }
}
