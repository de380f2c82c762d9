/*
 * Routes the plugin's moderation commands to one handler per command and supplies tab completion
 * for them. onCommand switches on the lowercased command name. Each handler checks a turbo.*
 * permission, validates the arguments and resolves the target player or IP address. It then calls
 * a PunishmentManager method and reports the asynchronous boolean or count result through
 * LanguageManager message keys, filling {player}, {ip} or {total} with String.replace. Ban, mute
 * and IP-ban share one layout: target, an optional duration, then a free-text reason that defaults
 * to "N/A".
 */
package api.turbo.turboBansLite.managers;

import api.turbo.turboBansLite.TurboBansLite;
import api.turbo.turboBansLite.gui.PunishmentUIManager;
import api.turbo.turboBansLite.models.Punishment;
import api.turbo.turboBansLite.utils.LanguageManager;
import api.turbo.turboBansLite.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Acts as both executor and tab completer, so one instance can serve every turbo command; it holds
 * no mutable state beyond the four collaborators set in the constructor.
 */
public class CommandManager implements CommandExecutor, TabCompleter {

    /**
     * Used only by handleReload, to reload the plugin configuration.
     */
    private final TurboBansLite plugin;
    private final PunishmentManager punishmentManager;
    /**
     * Supplies every message shown to senders; the handlers fill placeholders in the returned text
     * themselves.
     */
    private final LanguageManager languageManager;
    private final PunishmentUIManager punishmentUIManager;

    public CommandManager(TurboBansLite plugin, PunishmentManager punishmentManager, LanguageManager languageManager, PunishmentUIManager punishmentUIManager) {
        this.plugin = plugin;
        this.punishmentManager = punishmentManager;
        this.languageManager = languageManager;
        this.punishmentUIManager = punishmentUIManager;
    }

    /**
     * Returns true for every recognised command, even when the handler rejected the input, because
     * each handler sends its own help or error message. Only an unrecognised name returns false,
     * which Bukkit answers with the command's usage text. The name is lowercased so matching does
     * not depend on case.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        final String commandName = command.getName().toLowerCase();

        switch (commandName) {
            case "turboban":
                handleBan(sender, args);
                break;
            case "turbounban":
                handleUnban(sender, args);
                break;
            case "turbokick":
                handleKick(sender, args);
                break;
            case "turbomute":
                handleMute(sender, args);
                break;
            case "turbounmute":
                handleUnmute(sender, args);
                break;
            case "turbowarn":
                handleWarn(sender, args);
                break;
            case "turbohistory":
                handleHistory(sender, args);
                break;
            case "turbobanip":
                handleBanIp(sender, args);
                break;
            case "turbounbanip":
                handleUnbanIp(sender, args);
                break;
            case "turbobans":
                handleGui(sender, args);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        final String commandName = command.getName().toLowerCase();

        // Suggestions are offered only for the first argument; any later argument falls through to
        // the empty list at the end, which shows nothing.
        if (args.length == 1) {
            switch (commandName) {
                case "turboban":
                case "turbokick":
                case "turbomute":
                case "turbowarn":
                case "turbohistory":
                case "turbobanip":
                case "turbobans":
                    // Suggests online player names that start with the typed prefix, ignoring
                    // case, for commands whose first argument is a player, and "reload" beside them
                    // for /turbobans.
                    List<String> completions = Bukkit.getOnlinePlayers().stream()
                            .map(Player::getName)
                            .filter(name -> name.toLowerCase().startsWith(args[0].toLowerCase()))
                            .collect(Collectors.toCollection(ArrayList::new));
                    // "reload" is added only when the typed text is a prefix of it and the sender
                    // holds turbo.reload. For example, typing "re" offers "reload" plus any online
                    // names starting with "re", and a blank argument offers it alongside every
                    // name.
                    if (commandName.equals("turbobans") && "reload".startsWith(args[0].toLowerCase()) && sender.hasPermission("turbo.reload")) {
                        completions.add("reload");
                    }
                    return completions;
                // Returning null lets Bukkit fall back to its default completion of online player
                // names, instead of the filtered list above.
                case "turbounban":
                case "turbounmute":
                    return null;
                // Same null fallback for the IP unban command, even though its argument is an
                // address.
                case "turbounbanip":
                    return null;
                default:
                    break;
            }
        }

        return Collections.emptyList();
    }

    /**
     * Handles /turbobans, whose first argument is either "reload" or a player whose punishment
     * menu is opened for the sending player.
     */
    private void handleGui(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.gui")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission"));
            return;
        }

        // Tested before the player-only check so the console can reload; the sender still needs
        // turbo.gui here and turbo.reload inside handleReload.
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            handleReload(sender);
            return;
        }

        // openPunishmentMenu takes a Player to show the menu to, so non-player senders are refused
        // here with a literal message rather than a language key.
        if (!(sender instanceof Player)) {
            sender.sendMessage("This command can only be used by players.");
            return;
        }

        // Reached by players who type /turbobans with no arguments.
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.gui"));
            return;
        }

        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // A name that has never joined is rejected unless that player is online right now.
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.player-not-found").replace("{player}", args[0]));
            return;
        }

        punishmentUIManager.openPunishmentMenu((Player) sender, target);
    }

    /**
     * Handles /turboban <player> [duration] [reason...]; the target may be offline, provided it
     * has joined before or is online now.
     */
    private void handleBan(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.ban")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.ban")); return;
        }
        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.player-not-found").replace("{player}", args[0]));
            return;
        }

        // Defaults when only the player is given: duration -1L and reason "N/A".
        long duration = -1L;
        String reason = "N/A";
        if (args.length > 1) {
            // A nonzero result from parseDuration is treated as a valid duration. With args
            // {Steve, 7d, spam, bots}, a nonzero parse of "7d" gives the reason "spam bots"; with
            // args {Steve, 7d} the reason stays "N/A".
            duration = TimeUtils.parseDuration(args[1]);
            if (duration != 0) {
                reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "N/A";
            } else {
                // The second argument is not a duration, so it is part of the reason
                duration = -1L;
                // For example, if parseDuration returns 0 for {Steve, griefing, spawn}, the ban is
                // sent with duration -1L and reason "griefing spawn".
                reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            }
        }

        // The console and other non-player senders are recorded with a null UUID and only their
        // sender name.
        final UUID punisherUuid = (sender instanceof Player) ? ((Player) sender).getUniqueId() : null;
        final String punisherName = sender.getName();

        // The result arrives asynchronously, and the reply is sent once it completes; false is
        // reported as the player already being banned.
        punishmentManager.banPlayer(target.getUniqueId(), target.getName(), punisherUuid, punisherName, reason, duration)
                .thenAccept(success -> {
                    if (success) {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.ban.success").replace("{player}", target.getName()));
                    } else {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.ban.already-banned").replace("{player}", target.getName()));
                    }
                });
    }

    /**
     * Handles /turbounban <player> [reason...]; it takes no duration, so every word after the name
     * is the reason.
     */
    private void handleUnban(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.unban")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.unban")); return;
        }
        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        // Unlike ban, this check requires hasPlayedBefore alone, so an online player whom the
        // server reports as never having played is treated as not found.
        if (target == null || !target.hasPlayedBefore()) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.player-not-found").replace("{player}", args[0]));
            return;
        }

        final UUID unbannerUuid = (sender instanceof Player) ? ((Player) sender).getUniqueId() : null;
        final String unbannerName = sender.getName();
        final String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "N/A";

        // A false result is reported as the player not being banned.
        punishmentManager.unbanPlayer(target.getUniqueId(), unbannerUuid, unbannerName, reason)
                .thenAccept(success -> {
                    if (success) {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.unban.success").replace("{player}", target.getName()));
                    } else {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.unban.not-banned").replace("{player}", target.getName()));
                    }
                });
    }

    /**
     * Handles /turbokick <player> [reason...]; only online players can be kicked, so the target is
     * looked up with getPlayer rather than getOfflinePlayer.
     */
    private void handleKick(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.kick")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.kick")); return;
        }
        final Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.player-not-online").replace("{player}", args[0]));
            return;
        }

        final String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "N/A";
        final UUID punisherUuid = (sender instanceof Player) ? ((Player) sender).getUniqueId() : null;
        final String punisherName = sender.getName();

        // Only success produces a message; a false result leaves the sender without any reply.
        punishmentManager.kickPlayer(target.getUniqueId(), target.getName(), punisherUuid, punisherName, reason)
                .thenAccept(success -> {
                    if (success) {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.kick.success").replace("{player}", target.getName()));
                    }
                });
    }

    /**
     * Handles /turbomute with the same target, duration and reason parsing as handleBan, and
     * passes the result to mutePlayer.
     */
    private void handleMute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.mute")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.mute")); return;
        }
        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.player-not-found").replace("{player}", args[0]));
            return;
        }

        // Same defaults as a ban: duration -1L and reason "N/A".
        long duration = -1L;
        String reason = "N/A";
        if (args.length > 1) {
            // As in handleBan, a zero return makes args[1] the first word of the reason, and the
            // mute is sent with duration -1L.
            duration = TimeUtils.parseDuration(args[1]);
            if (duration != 0) {
                reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "N/A";
            } else {
                // The second argument is not a duration, so it is part of the reason
                duration = -1L;
                reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            }
        }

        final UUID punisherUuid = (sender instanceof Player) ? ((Player) sender).getUniqueId() : null;
        final String punisherName = sender.getName();

        // A false result is reported as the player already being muted.
        punishmentManager.mutePlayer(target.getUniqueId(), target.getName(), punisherUuid, punisherName, reason, duration)
                .thenAccept(success -> {
                    if (success) {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.mute.success").replace("{player}", target.getName()));
                    } else {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.mute.already-muted").replace("{player}", target.getName()));
                    }
                });
    }

    /**
     * Handles /turbounmute <player> [reason...], matching handleUnban, including its lookup that
     * checks hasPlayedBefore alone.
     */
    private void handleUnmute(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.unmute")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.unmute")); return;
        }
        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (target == null || !target.hasPlayedBefore()) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.player-not-found").replace("{player}", args[0]));
            return;
        }

        final UUID unmuterUuid = (sender instanceof Player) ? ((Player) sender).getUniqueId() : null;
        final String unmuterName = sender.getName();
        final String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "N/A";

        // A false result is reported as the player not being muted.
        punishmentManager.unmutePlayer(target.getUniqueId(), unmuterUuid, unmuterName, reason)
                .thenAccept(success -> {
                    if (success) {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.unmute.success").replace("{player}", target.getName()));
                    } else {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.unmute.not-muted").replace("{player}", target.getName()));
                    }
                });
    }

    /**
     * Handles /turbowarn <player> [reason...]; warnings take no duration argument.
     */
    private void handleWarn(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.warn")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.warn")); return;
        }
        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (target == null || (!target.hasPlayedBefore() && !target.isOnline())) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.player-not-found").replace("{player}", args[0]));
            return;
        }

        final String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "N/A";
        final UUID punisherUuid = (sender instanceof Player) ? ((Player) sender).getUniqueId() : null;
        final String punisherName = sender.getName();

        // warnPlayer resolves to the player's warning count rather than a boolean. A positive
        // count such as 3 fills {total} in the success message; zero or less is reported as a
        // database error.
        punishmentManager.warnPlayer(target.getUniqueId(), target.getName(), punisherUuid, punisherName, reason)
                .thenAccept(totalWarnings -> {
                    if (totalWarnings > 0) {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.warn.success")
                                .replace("{player}", target.getName())
                                .replace("{total}", String.valueOf(totalWarnings)));
                    } else {
                        sender.sendMessage(languageManager.getMessageWithPrefix("general.database-error"));
                    }
                });
    }

    /**
     * Handles /turbohistory <player>, listing every punishment returned for the player's UUID.
     */
    private void handleHistory(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.history")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.history")); return;
        }
        final OfflinePlayer target = Bukkit.getOfflinePlayer(args[0]);
        if (target == null || !target.hasPlayedBefore()) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.player-not-found").replace("{player}", args[0]));
            return;
        }

        // The result is used without a null check, so getPunishmentHistory must complete with a
        // list, which may be empty.
        punishmentManager.getPunishmentHistory(target.getUniqueId()).thenAccept(history -> {
            if (history.isEmpty()) {
                sender.sendMessage(languageManager.getMessageWithPrefix("history.no-punishments").replace("{player}", target.getName()));
                return;
            }

            // The header and entries use getMessage plus getColor instead of getMessageWithPrefix,
            // so only the "no punishments" reply carries the prefix.
            sender.sendMessage(languageManager.getColor(languageManager.getMessage("history.header").replace("{player}", target.getName())));
            for (Punishment p : history) {
                // Each entry fills {id}, {type}, {reason}, {date} and {punisher}. For example, a
                // punishment with id 12 turns {id} into "12", and its start time is formatted with
                // TimeUtils.formatDate.
                final String entry = languageManager.getMessage("history.entry")
                        .replace("{id}", String.valueOf(p.getId()))
                        .replace("{type}", p.getType().getDisplayName())
                        .replace("{reason}", p.getReason())
                        .replace("{date}", TimeUtils.formatDate(p.getStartTime()))
                        .replace("{punisher}", p.getPunisherName());
                sender.sendMessage(languageManager.getColor(entry));
            }
        });
    }

    /**
     * Handles /turbobanip <player|ip> [duration] [reason...]; once the target is turned into an
     * address, the duration and reason are parsed exactly as in handleBan.
     */
    private void handleBanIp(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.banip")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.banip")); return;
        }

        // Assigned exactly once on each branch, which keeps it effectively final so the completion
        // lambda below can capture it.
        String ipToBan;
        final String target = args[0];
        final Player onlineTarget = Bukkit.getPlayer(target);

        // The target is either an online player's name or a literal IPv4 address
        if (onlineTarget != null) {
            // getAddress returns the player's socket address, and getHostAddress turns it into the
            // text form of the IP, which is both what gets banned and what fills {ip}.
            ipToBan = onlineTarget.getAddress().getAddress().getHostAddress();
        } else {
            // The argument is taken as an address only when no online player has that name, and it
            // must then match this pattern of four numeric parts, each in the range 0 to 255.
            if (!target.matches("^((25[0-5]|(2[0-4]|1\\d|[1-9]|)\\d)\\.?\\b){4}$")) {
                sender.sendMessage(languageManager.getMessageWithPrefix("general.invalid-ip"));
                return;
            }
            ipToBan = target;
        }

        // Same defaults as a ban: duration -1L and reason "N/A".
        long duration = -1L;
        String reason = "N/A";
        if (args.length > 1) {
            duration = TimeUtils.parseDuration(args[1]);
            if (duration != 0) {
                reason = args.length > 2 ? String.join(" ", Arrays.copyOfRange(args, 2, args.length)) : "N/A";
            } else {
                // The second argument is not a duration, so it is part of the reason
                duration = -1L;
                reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            }
        }

        final UUID punisherUuid = (sender instanceof Player) ? ((Player) sender).getUniqueId() : null;
        final String punisherName = sender.getName();

        // A false result is reported as the address already being banned, with the address in
        // {ip}.
        punishmentManager.banIp(ipToBan, punisherUuid, punisherName, reason, duration)
                .thenAccept(success -> {
                    if (success) {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.ip-ban.success").replace("{ip}", ipToBan));
                    } else {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.ip-ban.already-banned").replace("{ip}", ipToBan));
                    }
                });
    }

    /**
     * Handles /turbounbanip <ip> [reason...]; unlike handleBanIp it accepts only a literal
     * address, not a player name, using the same pattern check.
     */
    private void handleUnbanIp(CommandSender sender, String[] args) {
        if (!sender.hasPermission("turbo.unbanip")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        if (args.length < 1) {
            sender.sendMessage(languageManager.getMessageWithPrefix("help.unbanip")); return;
        }
        final String ip = args[0];
        if (!ip.matches("^((25[0-5]|(2[0-4]|1\\d|[1-9]|)\\d)\\.?\\b){4}$")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.invalid-ip"));
            return;
        }

        final UUID unbannerUuid = (sender instanceof Player) ? ((Player) sender).getUniqueId() : null;
        final String unbannerName = sender.getName();
        final String reason = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "N/A";

        // A false result is reported as the address not being banned.
        punishmentManager.unbanIp(ip, unbannerUuid, unbannerName, reason)
                .thenAccept(success -> {
                    if (success) {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.ip-unban.success").replace("{ip}", ip));
                    } else {
                        sender.sendMessage(languageManager.getMessageWithPrefix("punishment.ip-unban.not-banned").replace("{ip}", ip));
                    }
                });
    }

    /**
     * Called only from handleGui, so reaching it already required turbo.gui; this method adds the
     * turbo.reload check.
     */
    private void handleReload(CommandSender sender) {
        if (!sender.hasPermission("turbo.reload")) {
            sender.sendMessage(languageManager.getMessageWithPrefix("general.no-permission")); return;
        }
        // The plugin configuration is reloaded before the language messages, and the success reply
        // is fetched afterwards, so it comes from the freshly loaded messages.
        plugin.reloadConfig();
        languageManager.reload();
        sender.sendMessage(languageManager.getMessageWithPrefix("general.reload-success"));
    }
}
