/* Stand-in for the Minecraft server: the console, which may run every command. */
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.command.CommandSender;

public class StandInSender implements CommandSender {

    private final String name;
    private final List<String> messages = new CopyOnWriteArrayList<>();

    public StandInSender(String name) {
        this.name = name;
    }

    /** Keeps the message and prints it with its recipient. */
    @Override
    public void sendMessage(String message) {
        messages.add(message);
        StandInServer.show("[to " + name + "] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Every message sent to this sender so far, with its colour codes. */
    public List<String> getMessages() {
        return messages;
    }
}
