package api.turbo.turboBansLite.models;

import java.util.UUID;

/**
 * One ban, kick, mute, warning or IP ban. An end time of -1 is permanent; any other end time is an
 * epoch in milliseconds after which the punishment has expired.
 */
public class Punishment {

    public enum PunishmentType {
        BAN("ban", "Ban"),
        KICK("kick", "Kick"),
        MUTE("mute", "Mute"),
        WARN("warn", "Warning"),
        IP_BAN("ip_ban", "IP Ban");

        private final String id;
        private final String displayName;

        PunishmentType(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        /** The value stored in the punishment_type column. */
        public String getId() {
            return id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public static PunishmentType fromId(String id) {
            for (PunishmentType type : values()) {
                if (type.id.equalsIgnoreCase(id)) {
                    return type;
                }
            }
            return null;
        }
    }

    private int id;
    private UUID playerUuid;
    private String playerName;
    private UUID punisherUuid;
    private String punisherName;
    private PunishmentType type;
    private String reason;
    private long startTime;
    private long endTime;
    private boolean active;
    private String ipAddress;
    private String serverName;

    public Punishment() {
    }

    public Punishment(UUID playerUuid, String playerName, UUID punisherUuid, String punisherName,
                      PunishmentType type, String reason, long startTime, long endTime) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.punisherUuid = punisherUuid;
        this.punisherName = punisherName;
        this.type = type;
        this.reason = reason;
        this.startTime = startTime;
        this.endTime = endTime;
        this.active = true;
    }

    public boolean isPermanent() {
        return endTime == -1;
    }

    public boolean isExpired() {
        return !isPermanent() && System.currentTimeMillis() > endTime;
    }

    /** The time left, such as "1d 2h 5m", rounded up to the second; "Permanent" if it never ends. */
    public String getDurationString() {
        if (isPermanent()) {
            return "Permanent";
        }
        long seconds = Math.max(0, (endTime - System.currentTimeMillis() + 999) / 1000);
        StringBuilder result = new StringBuilder();
        appendUnit(result, seconds / 86400, "d");
        appendUnit(result, seconds % 86400 / 3600, "h");
        appendUnit(result, seconds % 3600 / 60, "m");
        appendUnit(result, seconds % 60, "s");
        return result.length() == 0 ? "0s" : result.toString();
    }

    private static void appendUnit(StringBuilder result, long amount, String unit) {
        if (amount > 0) {
            result.append(result.length() == 0 ? "" : " ").append(amount).append(unit);
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public void setPlayerUuid(UUID playerUuid) {
        this.playerUuid = playerUuid;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPunisherUuid(UUID punisherUuid) {
        this.punisherUuid = punisherUuid;
    }

    public String getPunisherName() {
        return punisherName;
    }

    public void setPunisherName(String punisherName) {
        this.punisherName = punisherName;
    }

    public PunishmentType getType() {
        return type;
    }

    public void setType(PunishmentType type) {
        this.type = type;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
