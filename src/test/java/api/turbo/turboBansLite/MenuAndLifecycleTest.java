package api.turbo.turboBansLite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class MenuAndLifecycleTest extends PluginTestBase {

    @Test
    void menuClickThenDurationAndReasonBans() {
        StandInPlayer steve = server.join("Steve", "127.0.0.5");
        StandInPlayer mod = server.join("Mod", "127.0.0.2");
        server.op("Mod");
        server.command(mod, "turbobans Steve");
        assertEquals("Punish - Steve", plain(mod.getOpenInventory().getTitle()));

        server.click(mod, 16);
        awaitMessage(mod, "Please enter the duration for the Ban");
        assertFalse(server.chat(mod, "1d"));
        assertFalse(server.chat(mod, "griefing"));
        String screen = awaitKick(steve);
        assertTrue(screen.contains("Reason: griefing") && screen.contains("Banned by: Mod"), screen);
        assertTrue(screen.matches("(?s).*Duration: (1d|23h 59m \\d+s)\n.*"), screen);
    }

    @Test
    void cancelAtThePromptDropsThePunishment() {
        StandInPlayer alex = server.join("Alex", "127.0.0.6");
        StandInPlayer mod = server.join("Mod", "127.0.0.2");
        server.op("Mod");
        server.command(mod, "turbobans Alex");
        server.click(mod, 28);
        assertFalse(server.chat(mod, "cancel"));
        awaitMessage(mod, "Punishment process cancelled.");
        assertTrue(server.chat(mod, "hello"));
        assertTrue(server.chat(alex, "still here"));
    }

    @Test
    void reloadUsesChangedMessagesAndNeedsPermission() throws IOException {
        server.join("Steve", "127.0.0.5");
        StandInPlayer alex = server.join("Alex", "127.0.0.6");
        Path messages = folder.toPath().resolve("plugins/TurboBansLite/messages.yml");
        Files.writeString(messages, Files.readString(messages).replace("{player} has been banned.", "{player} is gone."));

        server.command(alex, "turbobans reload");
        awaitMessage(alex, "You do not have permission to do that.");
        run("turbobans reload");
        awaitMessage(console, "Configuration and messages reloaded.");
        run("turboban Steve");
        awaitMessage(console, "Steve is gone.");
    }

    @Test
    void restartKeepsActiveBansAndDropsExpiredOnes() throws InterruptedException {
        server.join("Steve", "127.0.0.5");
        StandInPlayer alex = server.join("Alex", "127.0.0.6");
        run("turboban Steve");
        awaitMessage(console, "Steve has been banned.");
        run("turboban Alex 1s");
        awaitKick(alex);

        Thread.sleep(1100);
        restart();
        assertTrue(log.contains("Loaded 1 active bans, 0 active mutes, and 0 active IP bans"), log.toString());
        assertFalse(server.join("Steve", "127.0.0.5").isOnline());
        assertTrue(server.join("Alex", "127.0.0.6").isOnline());
    }
}
