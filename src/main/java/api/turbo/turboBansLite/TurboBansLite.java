/*
 * Plugin entry point that builds the shared services, sends the turbo commands to one
 * CommandManager, and enforces bans and mutes when players join and chat. onEnable creates the
 * services in dependency order: the language manager and database first, then the punishment
 * manager that uses both, then the chat UI and the command manager that take the punishment
 * manager. The same instance is also the event listener. The login handler refuses players with an
 * active UUID or IP ban, and the chat handler cancels messages from muted players. onDisable
 * closes the database manager.
 */
package api.turbo.turboBansLite;

import api.turbo.turboBansLite.database.DatabaseManager;
import api.turbo.turboBansLite.gui.PunishmentUIManager;
import api.turbo.turboBansLite.managers.CommandManager;
import api.turbo.turboBansLite.managers.PunishmentManager;
import api.turbo.turboBansLite.models.Punishment;
import api.turbo.turboBansLite.utils.LanguageManager;
import api.turbo.turboBansLite.utils.TimeUtils;

import java.util.UUID;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class TurboBansLite extends JavaPlugin implements Listener {

    private DatabaseManager databaseManager;
    private PunishmentManager punishmentManager;
    private LanguageManager languageManager;
    private CommandManager commandManager;
    private PunishmentUIManager punishmentUIManager; // Manager for the chat-based UI

    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();
        // Built before the services below because the punishment, UI and command managers all take
        // it in their constructors.
        this.languageManager = new LanguageManager(this);

        // Initialize plugin services
        this.databaseManager = new DatabaseManager(this);
        // Needs both the database and language managers, so it must come after them.
        this.punishmentManager = new PunishmentManager(this, databaseManager, languageManager);
        this.punishmentUIManager = new PunishmentUIManager(this, punishmentManager, languageManager);
        // Created last because it takes every other service, including the UI manager.
        this.commandManager = new CommandManager(this, punishmentManager, languageManager, punishmentUIManager);

        // Register command executor and tab completer
        getCommand("turboban").setExecutor(commandManager);
        // Each name must be declared in the plugin's command list, because getCommand returns null
        // for unknown names and the setExecutor call would then throw.
        getCommand("turbounban").setExecutor(commandManager);
        getCommand("turbokick").setExecutor(commandManager);
        getCommand("turbomute").setExecutor(commandManager);
        getCommand("turbounmute").setExecutor(commandManager);
        getCommand("turbowarn").setExecutor(commandManager);
        getCommand("turbobans").setExecutor(commandManager);
        getCommand("turbobanip").setExecutor(commandManager);
        getCommand("turbounbanip").setExecutor(commandManager);
        getCommand("turbohistory").setExecutor(commandManager);
        
        getCommand("turboban").setTabCompleter(commandManager);
        getCommand("turbounban").setTabCompleter(commandManager);
        getCommand("turbokick").setTabCompleter(commandManager);
        getCommand("turbomute").setTabCompleter(commandManager);
        getCommand("turbounmute").setTabCompleter(commandManager);
        getCommand("turbowarn").setTabCompleter(commandManager);
        getCommand("turbobans").setTabCompleter(commandManager);
        getCommand("turbobanip").setTabCompleter(commandManager);
        getCommand("turbohistory").setTabCompleter(commandManager);

        // Register event listeners
        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("TurboBansLite has been enabled!");
    }

    @Override
    public void onDisable() {
        // Null when onEnable stopped before the database manager was assigned.
        if (databaseManager != null) {
            databaseManager.close();
        }
        getLogger().info("TurboBansLite has been disabled!");
    }

    @EventHandler
    public void onPlayerLogin(PlayerLoginEvent event) {
        UUID playerUuid = event.getPlayer().getUniqueId();
        String ipAddress = event.getAddress().getHostAddress();

        // Check for UUID ban
        if (punishmentManager.isBanned(playerUuid)) {
            // Fetched only after isBanned returned true, because the message below calls methods
            // on the result.
            Punishment ban = punishmentManager.getActiveBan(playerUuid);
            // {duration} becomes the time.permanent message for permanent bans and the ban's
            // duration string otherwise. The appeal placeholders become an empty string when the
            // config has no value.
            String message = languageManager.getMessage("punishment.ban.banned-message")
                .replace("{reason}", ban.getReason())
                .replace("{punisher}", ban.getPunisherName())
                .replace("{date}", TimeUtils.formatDate(ban.getStartTime()))
                .replace("{duration}", ban.isPermanent() ? languageManager.getMessage("time.permanent") : ban.getDurationString())
                .replace("{appeal-site}", getConfig().getString("appeals.website", ""))
                .replace("{discord}", getConfig().getString("appeals.discord", ""))
                .replace("{id}", String.valueOf(ban.getId()));
            // KICK_BANNED refuses the login and shows this text on the disconnect screen.
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED, message);
        }

        // Check for IP ban
        if (punishmentManager.isIpBanned(ipAddress)) {
            Punishment ipBan = punishmentManager.getActiveIpBan(ipAddress);
            String message = languageManager.getMessage("punishment.ip-ban.banned-message")
                .replace("{reason}", ipBan.getReason())
                .replace("{punisher}", ipBan.getPunisherName())
                .replace("{date}", TimeUtils.formatDate(ipBan.getStartTime()))
                .replace("{duration}", ipBan.isPermanent() ? languageManager.getMessage("time.permanent") : ipBan.getDurationString())
                .replace("{appeal-site}", getConfig().getString("appeals.website", ""))
                .replace("{discord}", getConfig().getString("appeals.discord", ""))
                .replace("{id}", String.valueOf(ipBan.getId()));
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED, message);
        }
    }

    @EventHandler
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        UUID playerUuid = event.getPlayer().getUniqueId();

        // Check for mute
        if (punishmentManager.isMuted(playerUuid)) {
            Punishment mute = punishmentManager.getActiveMute(playerUuid);
            String message = languageManager.getMessage("punishment.mute.muted-chat")
                .replace("{remaining}", mute.getDurationString());
            event.getPlayer().sendMessage(message);
            // Cancelling keeps the message from other players, while the sender still gets the
            // notice above.
            event.setCancelled(true);
        }
    }
}
