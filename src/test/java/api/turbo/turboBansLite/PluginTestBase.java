package api.turbo.turboBansLite;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInSender;
import standin.StandInServer;

/** Starts the plug-in on the stand-in server from plugin.yml, in a fresh data folder, as the console does. */
abstract class PluginTestBase {

    private static final Logger PLUGIN_LOG = Logger.getLogger("TurboBansLite");

    @TempDir
    File folder;
    StandInServer server;
    StandInSender console;
    final List<String> log = new CopyOnWriteArrayList<>();
    private final Handler logCapture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void startServer() {
        PLUGIN_LOG.addHandler(logCapture);
        start();
    }

    @AfterEach
    void stopServer() {
        server.shutdown();
        PLUGIN_LOG.removeHandler(logCapture);
    }

    /** Enables the plug-in and waits until it has loaded the active punishments. */
    void start() {
        log.clear();
        server = new StandInServer(folder);
        server.loadPlugin();
        console = server.getConsoleSender();
        awaitTrue(() -> log.stream().anyMatch(line -> line.startsWith("Loaded ")), "the punishments to load");
    }

    void restart() {
        server.shutdown();
        start();
    }

    void run(String commandLine) {
        server.command(console, commandLine);
    }

    static void awaitTrue(Supplier<Boolean> condition, String what) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.get()) {
            if (System.currentTimeMillis() > deadline) {
                fail("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static String plain(String text) {
        return text.replaceAll("\u00A7.", "");
    }

    /** Waits for a message to the sender that contains the text, and returns it without colours. */
    static String awaitMessage(StandInSender sender, String text) {
        awaitTrue(() -> sender.getMessages().stream().anyMatch(m -> plain(m).contains(text)),
                "'" + text + "' in " + sender.getMessages());
        return sender.getMessages().stream().map(PluginTestBase::plain).filter(m -> m.contains(text)).findFirst().get();
    }

    /** Waits until the player is kicked and returns the kick message without colours. */
    static String awaitKick(StandInPlayer player) {
        awaitTrue(() -> player.getKickMessage() != null, player.getName() + " to be kicked");
        return plain(player.getKickMessage());
    }
}
