/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit.command;

public interface CommandExecutor {

    /** Returning false has the server send the command's usage line. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
