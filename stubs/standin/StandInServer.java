/*
 * Stand-in for the Minecraft server that hosts the plug-in. It does the host's part and no more:
 * loads the plug-in from plugin.yml, runs its commands and events, runs tasks on its own thread,
 * and keeps the players who are online and the names of those who have ever joined.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server {

    private final File folder;
    private final File playersFile;
    private final PluginManager pluginManager = new PluginManager();
    private final ExecutorService serverThread;
    private volatile Thread serverThreadRef;
    private final StandInSender console = new StandInSender("CONSOLE");
    private final List<StandInPlayer> online = new CopyOnWriteArrayList<>();
    private final Map<String, String> knownNames = new ConcurrentHashMap<>();
    private final Set<String> operators = ConcurrentHashMap.newKeySet();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private JavaPlugin plugin;

    /** A server whose plug-ins keep their data under folder/plugins. */
    public StandInServer(File folder) {
        this.folder = folder;
        this.playersFile = new File(folder, "players.txt");
        this.serverThread = Executors.newSingleThreadExecutor(task -> {
            serverThreadRef = new Thread(task, "Server thread");
            return serverThreadRef;
        });
        folder.mkdirs();
        try {
            if (playersFile.exists()) {
                Files.readAllLines(playersFile.toPath(), StandardCharsets.UTF_8)
                        .forEach(name -> knownNames.put(name.toLowerCase(Locale.ROOT), name));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Bukkit.setServer(this);
    }

    /** Prints one line of the server's output, without colour codes. */
    static void show(String line) {
        System.out.println(line.replaceAll("\u00A7.", ""));
    }

    /** Runs the action on the server thread and waits for it. */
    private <T> T sync(Callable<T> action) {
        try {
            if (Thread.currentThread() == serverThreadRef) {
                return action.call();
            }
            return serverThread.submit(action).get();
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the plug-in that plugin.yml on the classpath names, with its commands, and enables it. */
    public void loadPlugin() {
        Map<String, Object> description;
        try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String name = (String) description.get("name");
        try {
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create the main class of " + name, e);
        }
        plugin.init(this, name, new File(folder, "plugins/" + name));
        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> declared =
                (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((commandName, value) -> {
            Map<String, Object> properties = value == null ? Map.of() : value;
            List<String> aliases = ((List<?>) properties.getOrDefault("aliases", List.of())).stream()
                    .map(String::valueOf).toList();
            PluginCommand command = new PluginCommand(commandName, String.valueOf(properties.getOrDefault("usage", "")));
            commands.put(commandName.toLowerCase(Locale.ROOT), command);
            aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        });
        sync(() -> {
            plugin.onEnable();
            return null;
        });
    }

    /** Disables the plug-in and stops the server thread. */
    public void shutdown() {
        sync(() -> {
            plugin.onDisable();
            return null;
        });
        serverThread.shutdown();
        try {
            serverThread.awaitTermination(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public StandInSender getConsoleSender() {
        return console;
    }

    /**
     * NAME connects from the IP address: the login event is fired, and a disallowed player is
     * kicked with its message and stays offline. An allowed one is online and has played before.
     */
    public StandInPlayer join(String name, String ip) {
        return sync(() -> {
            Player current = getPlayer(name);
            if (current != null) {
                return (StandInPlayer) current;
            }
            InetAddress address = InetAddress.getByName(ip);
            // Bukkit reports the client's own port; this stub always gives 25565.
            StandInPlayer player = new StandInPlayer(this, knownNames.getOrDefault(name.toLowerCase(Locale.ROOT), name),
                    new InetSocketAddress(address, 25565));
            PlayerLoginEvent event = new PlayerLoginEvent(player, address);
            pluginManager.callEvent(event);
            if (event.getResult() != PlayerLoginEvent.Result.ALLOWED) {
                player.kickPlayer(event.getKickMessage());
                return player;
            }
            online.add(player);
            if (knownNames.putIfAbsent(player.getName().toLowerCase(Locale.ROOT), player.getName()) == null) {
                Files.writeString(playersFile.toPath(), player.getName() + "\n", StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            show(player.getName() + " joined the game");
            return player;
        });
    }

    public void quit(String name) {
        sync(() -> {
            Player player = getPlayer(name);
            if (player != null) {
                disconnect(player);
                show(player.getName() + " left the game");
            }
            return null;
        });
    }

    void disconnect(Player player) {
        online.remove(player);
    }

    /** NAME becomes an operator, with every permission. */
    public void op(String name) {
        operators.add(name.toLowerCase(Locale.ROOT));
        show("Made " + name + " a server operator");
    }

    boolean isOperator(String name) {
        return operators.contains(name.toLowerCase(Locale.ROOT));
    }

    boolean hasPlayedBefore(String name) {
        return knownNames.containsKey(name.toLowerCase(Locale.ROOT));
    }

    /**
     * The player chats: the chat event is fired on the calling thread, as chat is off the server
     * thread. Returns whether the line was shown, which it is unless a handler cancelled it.
     */
    public boolean chat(Player player, String message) {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            show("<" + player.getName() + "> " + message);
        }
        return !event.isCancelled();
    }

    /** The player clicks a slot of the inventory they have open. */
    public void click(Player player, int slot) {
        sync(() -> {
            InventoryView view = player.getOpenInventory();
            if (view == null) {
                show(player.getName() + " has no inventory open");
            } else {
                pluginManager.callEvent(new InventoryClickEvent(view, slot));
            }
            return null;
        });
    }

    /** Runs the command line on the server thread, as typed in game without its slash. */
    public boolean command(CommandSender sender, String commandLine) {
        return sync(() -> dispatchCommand(sender, commandLine));
    }

    /** The completions for the last word of the command line, which may be empty. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        // Bukkit throws for a disabled plug-in; this stub ignores the owner.
        return (owner, task) -> serverThread.execute(task);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Bukkit rejects a size that is not a multiple of 9; this stub takes any size.
        return new Inventory(size, title);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        return player != null ? player
                : new StandInPlayer(this, knownNames.getOrDefault(name.toLowerCase(Locale.ROOT), name), null);
    }

    @Override
    public Player getPlayer(String name) {
        // Bukkit falls back to the closest name that starts with the given one; this stub matches
        // whole names only.
        return online.stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(UUID id) {
        return online.stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(online);
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            return false;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }
}
