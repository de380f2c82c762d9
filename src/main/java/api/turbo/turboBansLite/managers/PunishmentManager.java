/*
 * Keeps bans, mutes and IP bans in three in-memory maps backed by SQL tables, and also records
 * kicks, warnings and per-player counters. Each public action does its JDBC work on a background
 * thread through CompletableFuture. It writes the row first and only then updates the matching
 * map, so the maps follow the rows marked active. The is-checks read only the maps and expire
 * entries lazily: an entry past its end time is dropped from its map and its row is set inactive.
 * Warnings feed a config-driven ladder that can call kick, mute or ban in turn, and bans, mutes,
 * kicks and warnings each add to a stats row.
 */
package api.turbo.turboBansLite.managers;

import api.turbo.turboBansLite.TurboBansLite;
import api.turbo.turboBansLite.database.DatabaseManager;
import api.turbo.turboBansLite.models.Punishment;
import api.turbo.turboBansLite.utils.LanguageManager;
import api.turbo.turboBansLite.utils.TimeUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class PunishmentManager {
    
    private final TurboBansLite plugin;
    private final DatabaseManager databaseManager;
    private final LanguageManager languageManager;
    
    /**
     * Active player bans keyed by player UUID, at most one Punishment per player. The startup load
     * and banPlayer fill it; unbanPlayer removes an entry, and so does isBanned when it finds the
     * entry expired.
     */
    private final Map<UUID, Punishment> activeBans = new ConcurrentHashMap<>();
    /**
     * Active mutes keyed by player UUID, filled and emptied the same way as activeBans but through
     * the mute methods.
     */
    private final Map<UUID, Punishment> activeMutes = new ConcurrentHashMap<>();
    /**
     * Keyed by the exact address string given to banIp or read from the ip_address column, so one
     * address written two different ways gives two separate keys.
     */
    private final Map<String, Punishment> activeIpBans = new ConcurrentHashMap<>();
    
    /**
     * Starts the cache load and returns at once. Until the background load finishes, the three
     * maps may be empty or only partly filled, so checks made in that window see fewer punishments
     * than the tables hold.
     */
    public PunishmentManager(TurboBansLite plugin, DatabaseManager databaseManager, 
                           LanguageManager languageManager) {
        this.plugin = plugin;
        this.databaseManager = databaseManager;
        this.languageManager = languageManager;
        loadActivePunishments();
    }
    
    
    /**
     * Runs three queries in order on one connection: active BAN rows in punishments, then active
     * mutes, then active IP bans. An SQLException in any of them is logged once and skips the
     * remaining queries, so the maps keep whatever was loaded before it.
     */
    private void loadActivePunishments() {
        CompletableFuture.runAsync(() -> {
            try (Connection conn = databaseManager.getConnection()) {
                String sql = "SELECT * FROM punishments WHERE punishment_type = ? AND active = true";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    // The punishments table also holds kick rows, so filtering on the BAN type id
                    // keeps every other kind out of the ban cache.
                    stmt.setString(1, Punishment.PunishmentType.BAN.getId());
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Punishment punishment = createPunishmentFromResultSet(rs);
                        if (!punishment.isExpired()) {
                            // When two active rows share a player UUID, the row read later
                            // overwrites the earlier one in the map.
                            activeBans.put(punishment.getPlayerUuid(), punishment);
                        } else {
                            // A row already past its end time is marked inactive in the table
                            // instead of being cached, so later loads with this query skip it.
                            expirePunishment(punishment.getId());
                        }
                    }
                }
                
                sql = "SELECT * FROM mutes WHERE active = true";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Punishment punishment = createMuteFromResultSet(rs);
                        if (!punishment.isExpired()) {
                            activeMutes.put(punishment.getPlayerUuid(), punishment);
                        } else {
                            expireMute(punishment.getId());
                        }
                    }
                }
                
                sql = "SELECT * FROM ip_bans WHERE active = true";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        Punishment punishment = createIpBanFromResultSet(rs);
                        if (!punishment.isExpired()) {
                            activeIpBans.put(punishment.getIpAddress(), punishment);
                        } else {
                            expireIpBan(punishment.getId());
                        }
                    }
                }
                
                plugin.getLogger().info("Loaded " + activeBans.size() + " active bans, " +
                        activeMutes.size() + " active mutes, and " + activeIpBans.size() + " active IP bans");
            } catch (SQLException e) {
                plugin.getLogger().severe("Error loading active punishments: " + e.getMessage());
            }
        });
    }
    
    
    public CompletableFuture<Boolean> banPlayer(UUID playerUuid, String playerName, UUID punisherUuid, 
                                               String punisherName, String reason, long duration) {
        return CompletableFuture.supplyAsync(() -> {
            synchronized (activeBans) {
                // A ban that is already active, and has not yet expired, makes the call return false
                // without writing a row. isBanned also retires an expired ban, so a new one can
                // replace it. The lock keeps a second ban from passing this check before the first
                // is cached.
                if (isBanned(playerUuid)) {
                    return false;
                }
            
                // A zero or negative duration stores -1 as the end time; a positive duration is
                // added to the current time in milliseconds. For example, 3,600,000 (one hour)
                // gives now + 3,600,000. The start time below comes from a separate clock read, so
                // it can be a few milliseconds later than the base used here.
                long endTime = duration > 0 ? System.currentTimeMillis() + duration : -1;
            
                Punishment punishment = new Punishment(playerUuid, playerName, punisherUuid, punisherName,
                        Punishment.PunishmentType.BAN, reason, System.currentTimeMillis(), endTime);
            
                try (Connection conn = databaseManager.getConnection()) {
                    String sql = "INSERT INTO punishments (player_uuid, player_name, punisher_uuid, punisher_name, " +
                               "punishment_type, reason, start_time, end_time, active, server_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    // Generated keys are requested so the cached Punishment carries the row id,
                    // which the kick message shows as {id}. If the driver returns no key, the id
                    // is never set.
                    try (PreparedStatement stmt = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
                        stmt.setString(1, playerUuid.toString());
                        stmt.setString(2, playerName);
                        stmt.setString(3, punisherUuid != null ? punisherUuid.toString() : null);
                        stmt.setString(4, punisherName);
                        stmt.setString(5, Punishment.PunishmentType.BAN.getId());
                        stmt.setString(6, reason);
                        stmt.setLong(7, punishment.getStartTime());
                        stmt.setLong(8, punishment.getEndTime());
                        stmt.setBoolean(9, true);
                        // Every insert in this class writes the fixed server name "global".
                        stmt.setString(10, "global");
                        stmt.executeUpdate();
                        ResultSet keys = stmt.getGeneratedKeys();
                        if (keys.next()) {
                            punishment.setId(keys.getInt(1));
                        }
                    }
                
                    // The ban is cached only after the insert succeeds. An SQLException skips the
                    // cache, the kick and the stats update, and the call returns false.
                    activeBans.put(playerUuid, punishment);
                
                    // The online lookup happens on this background thread, but runTask schedules
                    // the kick itself so kickPlayer runs on the server's main thread on a later
                    // tick. The future can therefore complete with true before the player is
                    // removed.
                    Player player = Bukkit.getPlayer(playerUuid);
                    if (player != null) {
                        Bukkit.getScheduler().runTask(plugin, () -> {
                            // {duration} becomes the time.permanent message when the ban has no
                            // end, and the Punishment's duration text otherwise. The appeal
                            // placeholders fall back to empty strings when their config keys are
                            // absent.
                            String kickMessage = languageManager.getMessage("punishment.ban.banned-message")
                                    .replace("{reason}", reason)
                                    .replace("{punisher}", punisherName)
                                    .replace("{date}", TimeUtils.formatDate(punishment.getStartTime()))
                                    .replace("{duration}", punishment.isPermanent() ? 
                                        languageManager.getMessage("time.permanent") : punishment.getDurationString())
                                    .replace("{appeal-site}", plugin.getConfig().getString("appeals.website", ""))
                                    .replace("{discord}", plugin.getConfig().getString("appeals.discord", ""))
                                    .replace("{id}", String.valueOf(punishment.getId()));
                        
                            player.kickPlayer(kickMessage);
                        });
                    }
                
                    // The stats update is started asynchronously and never awaited, so if it fails
                    // it only logs, and the call still returns true.
                    updatePlayerStats(playerUuid, playerName, Punishment.PunishmentType.BAN);
                
                    return true;
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error banning player: " + e.getMessage());
                    return false;
                }
            }
        });
    }
    
    public CompletableFuture<Boolean> unbanPlayer(UUID playerUuid, UUID unbannerUuid, String unbannerName, 
                                                 String reason) {
        return CompletableFuture.supplyAsync(() -> {
            // The cache decides whether there is anything to lift. A ban present in the table but
            // not in the map makes the call return false without touching the row. isBanned also
            // retires an expired entry first, so unbanning a ban that has just expired returns
            // false.
            if (!isBanned(playerUuid)) {
                return false;
            }
            
            try (Connection conn = databaseManager.getConnection()) {
                // Closes every active BAN row for the player, not only the cached one, and records
                // who lifted it, why and when.
                String sql = "UPDATE punishments SET active = false, removed_by_uuid = ?, removed_by_name = ?, " +
                           "removal_reason = ?, removal_time = ? WHERE player_uuid = ? AND punishment_type = ? AND active = true";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, unbannerUuid != null ? unbannerUuid.toString() : null);
                    stmt.setString(2, unbannerName);
                    stmt.setString(3, reason);
                    stmt.setLong(4, System.currentTimeMillis());
                    stmt.setString(5, playerUuid.toString());
                    stmt.setString(6, Punishment.PunishmentType.BAN.getId());
                    
                    int affected = stmt.executeUpdate();
                    // The map entry is removed only when at least one row changed. If no row
                    // matched, the entry stays and the call returns false.
                    if (affected > 0) {
                        activeBans.remove(playerUuid);
                        return true;
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Error unbanning player: " + e.getMessage());
            }
            return false;
        });
    }
    
    public CompletableFuture<Boolean> mutePlayer(UUID playerUuid, String playerName, UUID punisherUuid, 
                                                String punisherName, String reason, long duration) {
        return CompletableFuture.supplyAsync(() -> {
            // Uses the same check-then-insert under a lock as banPlayer, but locks activeMutes, so
            // a ban and a mute for one player do not wait on each other.
            synchronized (activeMutes) {
                if (isMuted(playerUuid)) {
                    return false;
                }
            
                long endTime = duration > 0 ? System.currentTimeMillis() + duration : -1;
            
                Punishment punishment = new Punishment(playerUuid, playerName, punisherUuid, punisherName,
                        Punishment.PunishmentType.MUTE, reason, System.currentTimeMillis(), endTime);
            
                try (Connection conn = databaseManager.getConnection()) {
                    // Mutes live in their own table with no type column, which is why
                    // createMuteFromResultSet sets the MUTE type itself.
                    String sql = "INSERT INTO mutes (player_uuid, player_name, punisher_uuid, punisher_name, " +
                               "reason, start_time, end_time, active, server_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement stmt = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
                        stmt.setString(1, playerUuid.toString());
                        stmt.setString(2, playerName);
                        stmt.setString(3, punisherUuid != null ? punisherUuid.toString() : null);
                        stmt.setString(4, punisherName);
                        stmt.setString(5, reason);
                        stmt.setLong(6, punishment.getStartTime());
                        stmt.setLong(7, punishment.getEndTime());
                        stmt.setBoolean(8, true);
                        stmt.setString(9, "global");
                        stmt.executeUpdate();
                        ResultSet keys = stmt.getGeneratedKeys();
                        if (keys.next()) {
                            punishment.setId(keys.getInt(1));
                        }
                    }
                
                    // A mute kicks no one; this cache entry alone is what isMuted reports.
                    activeMutes.put(playerUuid, punishment);
                    updatePlayerStats(playerUuid, playerName, Punishment.PunishmentType.MUTE);
                
                    return true;
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error muting player: " + e.getMessage());
                    return false;
                }
            }
        });
    }
    
    public CompletableFuture<Boolean> unmutePlayer(UUID playerUuid, UUID unmuterUuid, String unmuterName, 
                                                  String reason) {
        return CompletableFuture.supplyAsync(() -> {
            if (!isMuted(playerUuid)) {
                return false;
            }
            
            try (Connection conn = databaseManager.getConnection()) {
                // Closes every active mute row for the player and records who removed it, why and
                // when.
                String sql = "UPDATE mutes SET active = false, removed_by_uuid = ?, removed_by_name = ?, " +
                           "removal_reason = ?, removal_time = ? WHERE player_uuid = ? AND active = true";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, unmuterUuid != null ? unmuterUuid.toString() : null);
                    stmt.setString(2, unmuterName);
                    stmt.setString(3, reason);
                    stmt.setLong(4, System.currentTimeMillis());
                    stmt.setString(5, playerUuid.toString());
                    
                    int affected = stmt.executeUpdate();
                    if (affected > 0) {
                        activeMutes.remove(playerUuid);
                        return true;
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Error unmuting player: " + e.getMessage());
            }
            return false;
        });
    }
    
    public CompletableFuture<Boolean> kickPlayer(UUID playerUuid, String playerName, UUID punisherUuid, 
                                                String punisherName, String reason) {
        return CompletableFuture.supplyAsync(() -> {
            // A kick is a one-off record with end time -1 and active false. The ban load and
            // unbanPlayer both filter on active = true, so they never pick kicks up, and no map
            // holds them.
            Punishment punishment = new Punishment(playerUuid, playerName, punisherUuid, punisherName,
                    Punishment.PunishmentType.KICK, reason, System.currentTimeMillis(), -1);
            
            try (Connection conn = databaseManager.getConnection()) {
                String sql = "INSERT INTO punishments (player_uuid, player_name, punisher_uuid, punisher_name, " +
                           "punishment_type, reason, start_time, end_time, active, server_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
                try (PreparedStatement stmt = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
                    stmt.setString(1, playerUuid.toString());
                    stmt.setString(2, playerName);
                    stmt.setString(3, punisherUuid != null ? punisherUuid.toString() : null);
                    stmt.setString(4, punisherName);
                    stmt.setString(5, Punishment.PunishmentType.KICK.getId());
                    stmt.setString(6, reason);
                    stmt.setLong(7, punishment.getStartTime());
                    stmt.setLong(8, -1);
                    stmt.setBoolean(9, false);
                    stmt.setString(10, "global");
                    stmt.executeUpdate();
                    ResultSet keys = stmt.getGeneratedKeys();
                    if (keys.next()) {
                        punishment.setId(keys.getInt(1));
                    }
                }
                
                // The call returns true once the row is written, even when the player is offline
                // and nothing is kicked.
                Player player = Bukkit.getPlayer(playerUuid);
                if (player != null) {
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        String kickMessage = languageManager.getMessage("punishment.kick.kicked-message")
                                .replace("{reason}", reason)
                                .replace("{punisher}", punisherName)
                                .replace("{date}", TimeUtils.formatDate(punishment.getStartTime()))
                                .replace("{id}", String.valueOf(punishment.getId()));
                        
                        player.kickPlayer(kickMessage);
                    });
                }
                
                updatePlayerStats(playerUuid, playerName, Punishment.PunishmentType.KICK);
                
                return true;
            } catch (SQLException e) {
                plugin.getLogger().severe("Error kicking player: " + e.getMessage());
                return false;
            }
        });
    }
    
    /**
     * Returns the player's active warning count after the insert, including the new warning, or 0
     * when the insert fails. That count is what drives the auto-punishment ladder.
     */
    public CompletableFuture<Integer> warnPlayer(UUID playerUuid, String playerName, UUID punisherUuid, 
                                                String punisherName, String reason) {
        return CompletableFuture.supplyAsync(() -> {
            try (Connection conn = databaseManager.getConnection()) {
                String sql = "INSERT INTO warnings (player_uuid, player_name, punisher_uuid, punisher_name, " +
                           "reason, warn_time, active, server_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                // No generated keys are requested because the warning id is not used afterwards.
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, playerUuid.toString());
                    stmt.setString(2, playerName);
                    stmt.setString(3, punisherUuid != null ? punisherUuid.toString() : null);
                    stmt.setString(4, punisherName);
                    stmt.setString(5, reason);
                    stmt.setLong(6, System.currentTimeMillis());
                    stmt.setBoolean(7, true);
                    stmt.setString(8, "global");
                    stmt.executeUpdate();
                }
                
                // getActiveWarnings opens its own connection on this same background thread while
                // conn stays open until this try block ends.
                int totalWarnings = getActiveWarnings(playerUuid);
                updatePlayerStats(playerUuid, playerName, Punishment.PunishmentType.WARN);
                
                // Example: with a config key "3" and two earlier active warnings, this warning
                // makes the count 3 and that step runs. The steps it starts are not awaited, so
                // the returned count does not wait for them.
                checkAutoPunishment(playerUuid, playerName, totalWarnings);
                
                return totalWarnings;
            } catch (SQLException e) {
                plugin.getLogger().severe("Error warning player: " + e.getMessage());
                return 0;
            }
        });
    }
    
    public CompletableFuture<Boolean> banIp(String ipAddress, UUID punisherUuid, String punisherName, 
                                           String reason, long duration) {
        return CompletableFuture.supplyAsync(() -> {
            // Same lock-guarded check as the player ban, so two bans of one address cannot both
            // pass the check before the first is cached.
            synchronized (activeIpBans) {
                if (isIpBanned(ipAddress)) {
                    return false;
                }
            
                // Uses the same end-time rule as banPlayer: a non-positive duration stores -1.
                long endTime = duration > 0 ? System.currentTimeMillis() + duration : -1;
            
                try (Connection conn = databaseManager.getConnection()) {
                    String sql = "INSERT INTO ip_bans (ip_address, punisher_uuid, punisher_name, " +
                               "reason, start_time, end_time, active, server_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
                    try (PreparedStatement stmt = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS)) {
                        stmt.setString(1, ipAddress);
                        stmt.setString(2, punisherUuid != null ? punisherUuid.toString() : null);
                        stmt.setString(3, punisherName);
                        stmt.setString(4, reason);
                        stmt.setLong(5, System.currentTimeMillis());
                        stmt.setLong(6, endTime);
                        stmt.setBoolean(7, true);
                        stmt.setString(8, "global");
                        stmt.executeUpdate();
                        // The cached IP ban is built only when the driver returns a generated key.
                        // With no key, the row is written but nothing is cached, and the call
                        // falls through to return false.
                        ResultSet keys = stmt.getGeneratedKeys();
                        if (keys.next()) {
                            Punishment punishment = new Punishment();
                            punishment.setId(keys.getInt(1));
                            punishment.setIpAddress(ipAddress);
                            punishment.setPunisherUuid(punisherUuid);
                            punishment.setPunisherName(punisherName);
                            punishment.setReason(reason);
                            // This start time comes from a fresh clock read, so the cached value
                            // can differ slightly from the one stored in the row.
                            punishment.setStartTime(System.currentTimeMillis());
                            punishment.setEndTime(endTime);
                            punishment.setType(Punishment.PunishmentType.IP_BAN);
                            punishment.setActive(true);
                        
                            activeIpBans.put(ipAddress, punishment);
                        
                            return true;
                        }
                    }
                } catch (SQLException e) {
                    plugin.getLogger().severe("Error IP banning: " + e.getMessage());
                }
                return false;
            }
        });
    }
    
    public CompletableFuture<Boolean> unbanIp(String ipAddress, UUID unbannerUuid, String unbannerName, 
                                             String reason) {
        return CompletableFuture.supplyAsync(() -> {
            // As with player bans, only a cached, unexpired IP ban can be lifted; otherwise the
            // call returns false and no row changes.
            if (!isIpBanned(ipAddress)) {
                return false;
            }
            
            try (Connection conn = databaseManager.getConnection()) {
                // Closes every active row for this exact address string, and the map entry goes
                // only when at least one row changed.
                String sql = "UPDATE ip_bans SET active = false, removed_by_uuid = ?, removed_by_name = ?, " +
                           "removal_reason = ?, removal_time = ? WHERE ip_address = ? AND active = true";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, unbannerUuid != null ? unbannerUuid.toString() : null);
                    stmt.setString(2, unbannerName);
                    stmt.setString(3, reason);
                    stmt.setLong(4, System.currentTimeMillis());
                    stmt.setString(5, ipAddress);
                    
                    int affected = stmt.executeUpdate();
                    if (affected > 0) {
                        activeIpBans.remove(ipAddress);
                        return true;
                    }
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Error IP unbanning: " + e.getMessage());
            }
            return false;
        });
    }
    
    
    /**
     * Merges the player's rows from punishments (bans and kicks) with rows from mutes, inactive
     * ones included; warnings and IP bans are not part of it. On an SQLException it returns
     * whatever was gathered so far, and it never returns null.
     */
    public CompletableFuture<List<Punishment>> getPunishmentHistory(UUID playerUuid) {
        return CompletableFuture.supplyAsync(() -> {
            List<Punishment> history = new ArrayList<>();
            try (Connection conn = databaseManager.getConnection()) {
                String sql = "SELECT * FROM punishments WHERE player_uuid = ? ORDER BY start_time DESC";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, playerUuid.toString());
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        history.add(createPunishmentFromResultSet(rs));
                    }
                }
                
                sql = "SELECT * FROM mutes WHERE player_uuid = ? ORDER BY start_time DESC";
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    stmt.setString(1, playerUuid.toString());
                    ResultSet rs = stmt.executeQuery();
                    while (rs.next()) {
                        history.add(createMuteFromResultSet(rs));
                    }
                }
                
                // Each query is ordered on its own, so the merged list is sorted again, newest
                // first. For example, a mute at t=300 taken between bans at t=400 and t=100 ends
                // up in the middle.
                history.sort((a, b) -> Long.compare(b.getStartTime(), a.getStartTime()));
                
            } catch (SQLException e) {
                plugin.getLogger().severe("Error getting punishment history: " + e.getMessage());
            }
            
            return history;
        });
    }
    
    /**
     * Reads only the map, never the table. An entry whose end time has passed counts as not banned
     * and is retired on the spot: its row is set inactive and it leaves the map.
     */
    public boolean isBanned(UUID playerUuid) {
        Punishment ban = activeBans.get(playerUuid);
        if (ban != null && ban.isExpired()) {
            expirePunishment(ban.getId());
            // The two-argument remove drops the entry only if it is still this exact Punishment,
            // so a new ban stored under the same UUID in the meantime is kept.
            activeBans.remove(playerUuid, ban);
            return false;
        }
        return ban != null;
    }
    
    /**
     * Works like isBanned, against the mute map and the mutes table.
     */
    public boolean isMuted(UUID playerUuid) {
        Punishment mute = activeMutes.get(playerUuid);
        if (mute != null && mute.isExpired()) {
            expireMute(mute.getId());
            activeMutes.remove(playerUuid, mute);
            return false;
        }
        return mute != null;
    }
    
    /**
     * Looks the address up as an exact string; an expired entry is retired the same way as in
     * isBanned.
     */
    public boolean isIpBanned(String ip) {
        Punishment ipBan = activeIpBans.get(ip);
        if (ipBan != null && ipBan.isExpired()) {
            expireIpBan(ipBan.getId());
            activeIpBans.remove(ip, ipBan);
            return false;
        }
        return ipBan != null;
    }
    
    /**
     * Returns the cached entry without checking expiry, so it can return a ban that has already
     * ended. Call isBanned first to clear such an entry.
     */
    public Punishment getActiveBan(UUID playerUuid) {
        return activeBans.get(playerUuid);
    }
    
    /**
     * Like getActiveBan, this does no expiry check; isMuted clears an ended mute first.
     */
    public Punishment getActiveMute(UUID playerUuid) {
        return activeMutes.get(playerUuid);
    }
    
    /**
     * Does no expiry check; isIpBanned clears an ended IP ban first.
     */
    public Punishment getActiveIpBan(String ip) {
        return activeIpBans.get(ip);
    }
    
    /**
     * Unlike the other public actions, this runs on the caller's thread and blocks on the
     * database. An SQLException and an empty result both give 0.
     */
    public int getActiveWarnings(UUID playerUuid) {
        try (Connection conn = databaseManager.getConnection()) {
            String sql = "SELECT COUNT(*) FROM warnings WHERE player_uuid = ? AND active = true";
            try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                stmt.setString(1, playerUuid.toString());
                ResultSet rs = stmt.executeQuery();
                if (rs.next()) {
                    return rs.getInt(1);
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error getting active warnings: " + e.getMessage());
        }
        return 0;
    }
    
    
    /**
     * Sets only the row with this id inactive. The map entry is left alone; callers such as
     * isBanned remove it themselves.
     */
    private void expirePunishment(int id) {
        databaseManager.executeAsync("UPDATE punishments SET active = false WHERE id = ?", id);
    }
    
    /**
     * Sets the mute row with this id inactive; isMuted removes the map entry.
     */
    private void expireMute(int id) {
        databaseManager.executeAsync("UPDATE mutes SET active = false WHERE id = ?", id);
    }
    
    /**
     * Sets the IP ban row with this id inactive; isIpBanned removes the map entry.
     */
    private void expireIpBan(int id) {
        databaseManager.executeAsync("UPDATE ip_bans SET active = false WHERE id = ?", id);
    }
    
    /**
     * Rewrites the player's stats row with INSERT OR REPLACE. Each counter is the current stored
     * value for this UUID (0 if there is none) plus that type's increment. Example: a player with
     * total_bans 2 who is banned again gets total_bans 3, and the other counters keep their
     * values.
     */
    private void updatePlayerStats(UUID playerUuid, String playerName, Punishment.PunishmentType type) {
        CompletableFuture.runAsync(() -> {
            try (Connection conn = databaseManager.getConnection()) {
                String sql = "INSERT OR REPLACE INTO punishment_stats " +
                           "(player_uuid, player_name, total_bans, total_kicks, total_mutes, total_warnings, " +
                           "last_punishment_time) VALUES (?, ?, " +
                           "COALESCE((SELECT total_bans FROM punishment_stats WHERE player_uuid = ?), 0) + ?, " +
                           "COALESCE((SELECT total_kicks FROM punishment_stats WHERE player_uuid = ?), 0) + ?, " +
                           "COALESCE((SELECT total_mutes FROM punishment_stats WHERE player_uuid = ?), 0) + ?, " +
                           "COALESCE((SELECT total_warnings FROM punishment_stats WHERE player_uuid = ?), 0) + ?, " +
                           "?)";
                
                try (PreparedStatement stmt = conn.prepareStatement(sql)) {
                    // Placeholders alternate: each subselect takes the UUID and then its
                    // increment, so indexes 3 and 4, 5 and 6, 7 and 8, and 9 and 10 go together.
                    // Index 11 is the time.
                    stmt.setString(1, playerUuid.toString());
                    stmt.setString(2, playerName);
                    
                    stmt.setString(3, playerUuid.toString());
                    // Exactly one of the four increments is 1 for BAN, KICK, MUTE or WARN. Any
                    // other type keeps every counter and refreshes only the name and time.
                    stmt.setInt(4, type == Punishment.PunishmentType.BAN ? 1 : 0);
                    
                    stmt.setString(5, playerUuid.toString());
                    stmt.setInt(6, type == Punishment.PunishmentType.KICK ? 1 : 0);
                    
                    stmt.setString(7, playerUuid.toString());
                    stmt.setInt(8, type == Punishment.PunishmentType.MUTE ? 1 : 0);
                    
                    stmt.setString(9, playerUuid.toString());
                    stmt.setInt(10, type == Punishment.PunishmentType.WARN ? 1 : 0);
                    
                    stmt.setLong(11, System.currentTimeMillis());
                    
                    stmt.executeUpdate();
                }
            } catch (SQLException e) {
                plugin.getLogger().severe("Error updating player stats: " + e.getMessage());
            }
        });
    }
    
    private void checkAutoPunishment(UUID playerUuid, String playerName, int totalWarnings) {
        // The ladder is on unless the config sets this flag to false. A missing
        // auto-punishment.punishments section also turns it off.
        if (!plugin.getConfig().getBoolean("auto-punishment.enabled", true)) {
            return;
        }
        
       ConfigurationSection punishments = plugin.getConfig().getConfigurationSection("auto-punishment.punishments");
        if (punishments == null) return;
        
        // Section keys are warning counts such as "3"; a key that is not a whole number throws and
        // is skipped.
        for (String key : punishments.getKeys(false)) {
            try {
                int requiredWarnings = Integer.parseInt(key);
                // Only an exact match fires a step. With keys 3 and 5, a count of 4 does nothing.
                if (totalWarnings == requiredWarnings) {
                    String type = punishments.getString(key + ".type", "");
                    String reason = punishments.getString(key + ".reason", "Otomatik ceza");
                    // The configured duration is in seconds: 3600 becomes 3,600,000 ms. A missing
                    // value gives -1000, which is not positive, so mute and ban are passed -1 and
                    // are stored with end time -1.
                    long duration = punishments.getLong(key + ".duration", -1) * 1000;
                    
                    // Types other than kick, mute or ban, or no type at all, fall through without
                    // action, but the break after the switch still ends the scan.
                    switch (type.toLowerCase()) {
                        case "kick":
                            // Steps act as the system, with no punisher UUID and the name SYSTEM.
                            // Their futures are not awaited, so a mute or ban refused because one
                            // is already active passes unnoticed here.
                            kickPlayer(playerUuid, playerName, null, "SYSTEM", reason);
                            break;
                        case "mute":
                            mutePlayer(playerUuid, playerName, null, "SYSTEM", reason, duration > 0 ? duration : -1);
                            break;
                        case "ban":
                            banPlayer(playerUuid, playerName, null, "SYSTEM", reason, duration > 0 ? duration : -1);
                            break;
                    }
                    break;
                }
            } catch (NumberFormatException e) {
                continue;
            }
        }
    }
    
    
    /**
     * Maps a punishments row. The type comes from the stored type id, so this one mapper serves
     * both bans and kicks in the history. A null punisher_uuid leaves the punisher UUID unset.
     */
    private Punishment createPunishmentFromResultSet(ResultSet rs) throws SQLException {
        Punishment punishment = new Punishment();
        punishment.setId(rs.getInt("id"));
        punishment.setPlayerUuid(UUID.fromString(rs.getString("player_uuid")));
        punishment.setPlayerName(rs.getString("player_name"));
        
        String punisherUuidStr = rs.getString("punisher_uuid");
        if (punisherUuidStr != null) {
            punishment.setPunisherUuid(UUID.fromString(punisherUuidStr));
        }
        
        punishment.setPunisherName(rs.getString("punisher_name"));
        punishment.setType(Punishment.PunishmentType.fromId(rs.getString("punishment_type")));
        punishment.setReason(rs.getString("reason"));
        punishment.setStartTime(rs.getLong("start_time"));
        punishment.setEndTime(rs.getLong("end_time"));
        punishment.setActive(rs.getBoolean("active"));
        punishment.setIpAddress(rs.getString("ip_address"));
        punishment.setServerName(rs.getString("server_name"));
        
        return punishment;
    }
    
    /**
     * Maps a mutes row like the punishments mapper, but sets the type to MUTE itself and does not
     * read an ip_address column.
     */
    private Punishment createMuteFromResultSet(ResultSet rs) throws SQLException {
        Punishment punishment = new Punishment();
        punishment.setId(rs.getInt("id"));
        punishment.setPlayerUuid(UUID.fromString(rs.getString("player_uuid")));
        punishment.setPlayerName(rs.getString("player_name"));
        
        String punisherUuidStr = rs.getString("punisher_uuid");
        if (punisherUuidStr != null) {
            punishment.setPunisherUuid(UUID.fromString(punisherUuidStr));
        }
        
        punishment.setPunisherName(rs.getString("punisher_name"));
        punishment.setType(Punishment.PunishmentType.MUTE);
        punishment.setReason(rs.getString("reason"));
        punishment.setStartTime(rs.getLong("start_time"));
        punishment.setEndTime(rs.getLong("end_time"));
        punishment.setActive(rs.getBoolean("active"));
        punishment.setServerName(rs.getString("server_name"));
        
        return punishment;
    }
    
    /**
     * Leaves the player UUID and name unset, which is why the IP cache is keyed by getIpAddress
     * and never by player.
     */
    private Punishment createIpBanFromResultSet(ResultSet rs) throws SQLException {
        Punishment punishment = new Punishment();
        punishment.setId(rs.getInt("id"));
        punishment.setIpAddress(rs.getString("ip_address"));
        
        String punisherUuidStr = rs.getString("punisher_uuid");
        if (punisherUuidStr != null) {
            punishment.setPunisherUuid(UUID.fromString(punisherUuidStr));
        }
        
        punishment.setPunisherName(rs.getString("punisher_name"));
        punishment.setType(Punishment.PunishmentType.IP_BAN);
        punishment.setReason(rs.getString("reason"));
        punishment.setStartTime(rs.getLong("start_time"));
        punishment.setEndTime(rs.getLong("end_time"));
        punishment.setActive(rs.getBoolean("active"));
        punishment.setServerName(rs.getString("server_name"));
        
        return punishment;
    }
}
