/*
 * Runs a two-step chat dialogue for punishing a player from a chest menu. A menu click either
 * dispatches a command directly (history, unban, unmute) or stores a PunishmentContext for the
 * staff member in punishmentMap and prompts them in chat. The chat handler then takes that staff
 * member's next messages: a duration for bans and mutes, then a reason for every type. It calls
 * the matching PunishmentManager method and removes the entry. Typing cancel at either stage drops
 * the pending entry.
 */
package api.turbo.turboBansLite.gui;

import api.turbo.turboBansLite.TurboBansLite;
import api.turbo.turboBansLite.managers.PunishmentManager;
import api.turbo.turboBansLite.models.Punishment;
import api.turbo.turboBansLite.utils.LanguageManager;
import api.turbo.turboBansLite.utils.TimeUtils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class PunishmentUIManager implements Listener {

    private final TurboBansLite plugin;
    private final LanguageManager lang;
    private final String menuTitle;
    private final PunishmentManager punishmentManager;

    /**
     * Bans and mutes pass through AWAITING_DURATION and then AWAITING_REASON, while kicks and
     * warns start at AWAITING_REASON.
     */
    private enum PunishmentStage {
        AWAITING_DURATION,
        AWAITING_REASON
    }

    /**
     * The target and type are fixed when the context is created. The chat handler changes stage
     * and duration, and duration stays 0 for kicks and warns because they never set it.
     */
    private static class PunishmentContext {
        private final OfflinePlayer target;
        private final Punishment.PunishmentType type;
        private PunishmentStage stage;
        private long duration;

        public PunishmentContext(OfflinePlayer target, Punishment.PunishmentType type, PunishmentStage stage) {
            this.target = target;
            this.type = type;
            this.stage = stage;
        }
    }

    /**
     * Keyed by staff UUID, so one staff member can have only one pending punishment, and a new
     * click replaces the old one. It is written on the main thread and read from the async chat
     * handler, so it is a concurrent map.
     */
    private final Map<UUID, PunishmentContext> punishmentMap = new ConcurrentHashMap<>();

    public PunishmentUIManager(TurboBansLite plugin, PunishmentManager punishmentManager, LanguageManager lang) {
        this.plugin = plugin;
        this.lang = lang;
        this.punishmentManager = punishmentManager;
        // Coloured once here and then compared by prefix against open view titles in
        // onInventoryClick.
        this.menuTitle = lang.getColor(lang.getMessage("gui.punishment-menu.title"));
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public void openPunishmentMenu(Player opener, OfflinePlayer target) {
        // The title ends in " - " plus the target's name, which the click handler reads back as
        // the title's last word.
        Inventory gui = Bukkit.createInventory(null, 54, menuTitle + " - " + target.getName());

        gui.setItem(10, createGuiItem(Material.IRON_SWORD, "gui.punishment-menu.kick-item", target));
        gui.setItem(12, createGuiItem(Material.WRITABLE_BOOK, "gui.punishment-menu.warn-item", target));
        gui.setItem(14, createGuiItem(Material.PAPER, "gui.punishment-menu.history-item", target));
        // The wool colours tell the buttons apart in onInventoryClick, so each button must keep a
        // unique material.
        gui.setItem(16, createGuiItem(Material.RED_WOOL, "gui.punishment-menu.ban-item", target));
        gui.setItem(28, createGuiItem(Material.ORANGE_WOOL, "gui.punishment-menu.mute-item", target));
        gui.setItem(30, createGuiItem(Material.LIME_WOOL, "gui.punishment-menu.unban-item", target));
        gui.setItem(32, createGuiItem(Material.YELLOW_WOOL, "gui.punishment-menu.unmute-item", target));


        opener.openInventory(gui);
    }

    private ItemStack createGuiItem(Material material, String messagePath, OfflinePlayer target) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // The display name is the ".name" message with {player} replaced. Each line of the ".lore"
        // message becomes one coloured lore line.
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
        if (!event.getView().getTitle().startsWith(menuTitle)) {
            return;
        }

        // Cancelled first, so items in any view with this title cannot be moved, even when the
        // checks below return early.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        ItemStack clickedItem = event.getCurrentItem();

        if (clickedItem == null || clickedItem.getType() == Material.AIR) {
            return;
        }
        // Clicks in the staff member's own inventory below the menu are not menu buttons.
        if (event.getClickedInventory() != event.getView().getTopInventory()) {
            return;
        }

        // For a title like "Punish - Steve", this takes "Steve".
        String targetName = event.getView().getTitle().substring(event.getView().getTitle().lastIndexOf(" ") + 1);
        // Resolved as an OfflinePlayer, so the menu can act on players who are not online.
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetName);

        // The menu closes for every button, so the staff member is back in normal play and can
        // answer the chat prompts that follow.
        player.closeInventory();

        // A material not listed here only closes the menu.
        switch (clickedItem.getType()) {
            case IRON_SWORD:
                startPunishmentProcess(player, target, Punishment.PunishmentType.KICK);
                break;
            case WRITABLE_BOOK:
                startPunishmentProcess(player, target, Punishment.PunishmentType.WARN);
                break;
            case PAPER:
                Bukkit.dispatchCommand(player, "turbohistory " + targetName);
                break;
            case RED_WOOL:
                startPunishmentProcess(player, target, Punishment.PunishmentType.BAN);
                break;
            case ORANGE_WOOL:
                 startPunishmentProcess(player, target, Punishment.PunishmentType.MUTE);
                break;
            case LIME_WOOL:
                Bukkit.dispatchCommand(player, "turbounban " + targetName);
                break;
            case YELLOW_WOOL:
                Bukkit.dispatchCommand(player, "turbounmute " + targetName);
                break;
        }
    }

    private void startPunishmentProcess(Player staff, OfflinePlayer target, Punishment.PunishmentType type) {
        // Kicks and warns take no duration, so they go straight to the reason prompt.
        if (type == Punishment.PunishmentType.KICK || type == Punishment.PunishmentType.WARN) {
            // Keyed by the staff UUID, so this replaces any dialogue the staff member had not
            // finished.
            punishmentMap.put(staff.getUniqueId(), new PunishmentContext(target, type, PunishmentStage.AWAITING_REASON));
            staff.sendMessage(lang.getMessage("general.prefix") + " §ePlease enter the reason for the " + type.getDisplayName() + ". Type 'cancel' to abort.");
        } else {
            punishmentMap.put(staff.getUniqueId(), new PunishmentContext(target, type, PunishmentStage.AWAITING_DURATION));
            staff.sendMessage(lang.getMessage("general.prefix") + " §ePlease enter the duration for the " + type.getDisplayName() + " (e.g., 1d, 1h30m, permanent). Type 'cancel' to abort.");
        }
    }

    /**
     * LOWEST runs this handler before handlers at higher priorities, including the plugin's own
     * mute check at the default priority. The answer is therefore cancelled before they see it.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player staff = event.getPlayer();
        // Staff with no pending dialogue chat normally.
        if (!punishmentMap.containsKey(staff.getUniqueId())) {
            return;
        }

        // Cancelled so the typed answer is not broadcast as chat.
        event.setCancelled(true);
        String message = event.getMessage();
        PunishmentContext context = punishmentMap.get(staff.getUniqueId());

        // "cancel" is matched without regard to case at either stage, and it is never taken as a
        // duration or a reason.
        if (message.equalsIgnoreCase("cancel")) {
            punishmentMap.remove(staff.getUniqueId());
            staff.sendMessage(lang.getMessage("general.prefix") + " §cPunishment process cancelled.");
            return;
        }

        switch (context.stage) {
            case AWAITING_DURATION:
                // parseDuration's result for text such as "1h30m" is stored unchanged and later
                // passed as is to banPlayer or mutePlayer.
                context.duration = TimeUtils.parseDuration(message);
                context.stage = PunishmentStage.AWAITING_REASON;
                staff.sendMessage(lang.getMessage("general.prefix") + " §eDuration set. Now, please enter the reason.");
                break;
            case AWAITING_REASON:
                // The whole chat message, spaces included, becomes the reason.
                String reason = message;
                UUID punisherUuid = staff.getUniqueId();
                String punisherName = staff.getName();

                staff.sendMessage(lang.getMessage("general.prefix") + " §aApplying punishment...");

                // Only BAN and MUTE pass the stored duration; KICK and WARN take just the reason.
                switch (context.type) {
                    case BAN:
                        punishmentManager.banPlayer(context.target.getUniqueId(), context.target.getName(), punisherUuid, punisherName, reason, context.duration);
                        break;
                    case MUTE:
                        punishmentManager.mutePlayer(context.target.getUniqueId(), context.target.getName(), punisherUuid, punisherName, reason, context.duration);
                        break;
                    case KICK:
                        punishmentManager.kickPlayer(context.target.getUniqueId(), context.target.getName(), punisherUuid, punisherName, reason);
                        break;
                    case WARN:
                        punishmentManager.warnPlayer(context.target.getUniqueId(), context.target.getName(), punisherUuid, punisherName, reason);
                        break;
                }
                // Removed only after the punishment is applied, so the staff member's next message
                // is ordinary chat again.
                punishmentMap.remove(staff.getUniqueId());
                break;
        }
    }
}
