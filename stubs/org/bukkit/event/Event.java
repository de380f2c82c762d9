/* Stand-in for the Bukkit server API, so the plug-in builds and runs without a Minecraft server. */
package org.bukkit.event;

/** Something that happens on the server, handed to the listeners' handlers for its type. */
public abstract class Event {
}
