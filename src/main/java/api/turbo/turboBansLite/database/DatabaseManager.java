package api.turbo.turboBansLite.database;

import api.turbo.turboBansLite.TurboBansLite;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The SQLite database in the plugin's data folder. Every call to getConnection opens a new
 * connection, which the caller closes.
 */
public class DatabaseManager {

    private static final String[] TABLES = {
        "CREATE TABLE IF NOT EXISTS punishments (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(16), punisher_uuid VARCHAR(36), "
            + "punisher_name VARCHAR(16), punishment_type VARCHAR(16) NOT NULL, reason TEXT, "
            + "start_time BIGINT NOT NULL, end_time BIGINT NOT NULL, active BOOLEAN NOT NULL, "
            + "ip_address VARCHAR(45), server_name VARCHAR(64), removed_by_uuid VARCHAR(36), "
            + "removed_by_name VARCHAR(16), removal_reason TEXT, removal_time BIGINT)",
        "CREATE TABLE IF NOT EXISTS mutes (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(16), punisher_uuid VARCHAR(36), "
            + "punisher_name VARCHAR(16), reason TEXT, start_time BIGINT NOT NULL, end_time BIGINT NOT NULL, "
            + "active BOOLEAN NOT NULL, server_name VARCHAR(64), removed_by_uuid VARCHAR(36), "
            + "removed_by_name VARCHAR(16), removal_reason TEXT, removal_time BIGINT)",
        "CREATE TABLE IF NOT EXISTS ip_bans (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "ip_address VARCHAR(45) NOT NULL, punisher_uuid VARCHAR(36), punisher_name VARCHAR(16), "
            + "reason TEXT, start_time BIGINT NOT NULL, end_time BIGINT NOT NULL, active BOOLEAN NOT NULL, "
            + "server_name VARCHAR(64), removed_by_uuid VARCHAR(36), removed_by_name VARCHAR(16), "
            + "removal_reason TEXT, removal_time BIGINT)",
        "CREATE TABLE IF NOT EXISTS warnings (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "player_uuid VARCHAR(36) NOT NULL, player_name VARCHAR(16), punisher_uuid VARCHAR(36), "
            + "punisher_name VARCHAR(16), reason TEXT, warn_time BIGINT NOT NULL, active BOOLEAN NOT NULL, "
            + "server_name VARCHAR(64))",
        "CREATE TABLE IF NOT EXISTS punishment_stats (player_uuid VARCHAR(36) PRIMARY KEY, "
            + "player_name VARCHAR(16), total_bans INTEGER NOT NULL DEFAULT 0, "
            + "total_kicks INTEGER NOT NULL DEFAULT 0, total_mutes INTEGER NOT NULL DEFAULT 0, "
            + "total_warnings INTEGER NOT NULL DEFAULT 0, last_punishment_time BIGINT)"
    };

    private final TurboBansLite plugin;
    private final String url;
    private final Properties connectionProperties = new Properties();
    private final ExecutorService asyncExecutor = Executors.newSingleThreadExecutor();

    public DatabaseManager(TurboBansLite plugin) {
        this.plugin = plugin;
        File dataFolder = plugin.getDataFolder();
        dataFolder.mkdirs();
        this.url = "jdbc:sqlite:" + new File(dataFolder, "database.db").getAbsolutePath();
        // Several async tasks write at once, so a writer waits for the lock instead of failing.
        connectionProperties.setProperty("busy_timeout", "10000");
        connectionProperties.setProperty("journal_mode", "WAL");
        createTables();
    }

    private void createTables() {
        try (Connection conn = getConnection(); Statement stmt = conn.createStatement()) {
            for (String table : TABLES) {
                stmt.executeUpdate(table);
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Error creating database tables: " + e.getMessage());
        }
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(url, connectionProperties);
    }

    /** Runs one update with its parameters on the database's own thread. */
    public void executeAsync(String sql, Object... params) {
        asyncExecutor.execute(() -> {
            try (Connection conn = getConnection(); PreparedStatement stmt = conn.prepareStatement(sql)) {
                for (int i = 0; i < params.length; i++) {
                    stmt.setObject(i + 1, params[i]);
                }
                stmt.executeUpdate();
            } catch (SQLException e) {
                plugin.getLogger().severe("Error running database update: " + e.getMessage());
            }
        });
    }

    /** Finishes the queued updates and stops the database thread. */
    public void close() {
        asyncExecutor.shutdown();
        try {
            asyncExecutor.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
