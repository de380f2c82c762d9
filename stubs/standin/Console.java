/*
 * Stand-in for the Minecraft server's console: starts the plug-in on the stand-in server and reads
 * lines from standard input until "stop" or the end of input. Run with: mvn -q compile exec:java
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.entity.Player;

/**
 * Besides "stop", the first word of a line can act for a player: join, quit, op, chat, sudo, click
 * and tab. Any other line goes only to the plug-in's own commands. A line that throws is reported,
 * and the loop reads on.
 */
public final class Console {

    private static final String HELP = "Lines: join NAME IP | quit NAME | op NAME | chat NAME TEXT"
            + " | sudo NAME COMMAND ARGS | click NAME SLOT | tab NAME COMMAND ARGS | stop | any console command";

    private Console() {
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("run"));
        server.loadPlugin();
        StandInServer.show(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            try {
                run(server, line);
            } catch (RuntimeException e) {
                StandInServer.show("Could not run '" + line + "': " + e.getMessage());
            }
        }
        server.shutdown();
    }

    private static void run(StandInServer server, String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "":
                break;
            case "join":
                server.join(words[1], words[2]);
                break;
            case "quit":
                server.quit(words[1]);
                break;
            case "op":
                server.op(words[1]);
                break;
            case "chat":
                server.chat(online(server, words[1]), rest(line, 2));
                break;
            case "sudo":
                server.command(online(server, words[1]), rest(line, 2));
                break;
            case "click":
                server.click(online(server, words[1]), Integer.parseInt(words[2]));
                break;
            case "tab":
                StandInServer.show("[tab] " + String.join(", ", server.tabComplete(online(server, words[1]), rest(line, 2))));
                break;
            default:
                if (!server.command(server.getConsoleSender(), line)) {
                    StandInServer.show("Unknown command. " + HELP);
                }
        }
    }

    private static Player online(StandInServer server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    /** The line after its first count words, as typed; a trailing space stays. */
    private static String rest(String line, int count) {
        return line.stripLeading().split("\\s+", count + 1)[count];
    }
}
