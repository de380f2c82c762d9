package api.turbo.turboBansLite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class PunishmentCommandsTest extends PluginTestBase {

    @Test
    void banKicksTheTargetAndRefusesLaterLogins() {
        StandInPlayer steve = server.join("Steve", "127.0.0.5");
        run("turboban Steve 1d griefing");
        run("turboban Steve 1d griefing");
        String screen = awaitKick(steve);
        assertTrue(screen.contains("Reason: griefing") && screen.contains("Banned by: CONSOLE"), screen);
        assertTrue(screen.matches("(?s).*Duration: (1d|23h 59m \\d+s)\n.*"), screen);
        awaitMessage(console, "Steve has been banned.");
        awaitMessage(console, "Steve is already banned.");
        assertEquals(1, console.getMessages().stream().filter(m -> plain(m).contains("has been banned")).count());

        StandInPlayer again = server.join("Steve", "127.0.0.5");
        assertFalse(again.isOnline());
        assertTrue(plain(again.getKickMessage()).contains("Reason: griefing"));
    }

    @Test
    void unbanLetsThePlayerBackIn() {
        server.join("Steve", "127.0.0.5");
        server.join("Alex", "127.0.0.6");
        run("turboban Steve");
        awaitMessage(console, "Steve has been banned.");
        run("turbounban Steve appealed");
        awaitMessage(console, "Steve has been unbanned.");
        assertTrue(server.join("Steve", "127.0.0.5").isOnline());

        run("turbounban Alex");
        awaitMessage(console, "Alex is not banned.");
    }

    @Test
    void kickDisconnectsAnOnlinePlayerAndIsRecorded() {
        StandInPlayer steve = server.join("Steve", "127.0.0.5");
        run("turbokick Steve being rude");
        assertTrue(awaitKick(steve).contains("Reason: being rude"));
        awaitMessage(console, "Steve has been kicked.");
        run("turbohistory Steve");
        awaitMessage(console, "Kick");

        run("turbokick Steve");
        awaitMessage(console, "Player Steve is not online.");
    }

    @Test
    void muteBlocksChatUntilUnmute() {
        StandInPlayer steve = server.join("Steve", "127.0.0.5");
        run("turbomute Steve 10m spam");
        awaitMessage(console, "Steve has been muted.");
        assertFalse(server.chat(steve, "hello"));
        assertTrue(awaitMessage(steve, "You are muted. Time left: ").matches(".*(10m|9m \\d+s)"));

        run("turbounmute Steve");
        awaitMessage(console, "Steve has been unmuted.");
        assertTrue(server.chat(steve, "hello again"));
    }

    @Test
    void warningsCountUpAndTheThirdKicks() {
        StandInPlayer steve = server.join("Steve", "127.0.0.5");
        for (int count = 1; count <= 3; count++) {
            run("turbowarn Steve warning " + count);
            awaitMessage(console, "Active warnings: " + count);
            if (count < 3) {
                assertNull(steve.getKickMessage());
            }
        }
        String screen = awaitKick(steve);
        assertTrue(screen.contains("Reason: Reached 3 warnings") && screen.contains("Kicked by: SYSTEM"), screen);
    }

    @Test
    void historyListsBansKicksAndMutesNewestFirst() {
        server.join("Steve", "127.0.0.5");
        server.join("Alex", "127.0.0.6");
        run("turbokick Steve first");
        awaitMessage(console, "Steve has been kicked.");
        run("turbomute Steve second");
        awaitMessage(console, "Steve has been muted.");
        run("turboban Steve third");
        awaitMessage(console, "Steve has been banned.");

        console.getMessages().clear();
        run("turbohistory Steve");
        awaitTrue(() -> console.getMessages().size() == 4, "the history");
        List<String> lines = console.getMessages().stream().map(PluginTestBase::plain).toList();
        assertEquals("--- Punishment history of Steve ---", lines.get(0));
        assertTrue(lines.get(1).contains("Ban") && lines.get(1).endsWith("by CONSOLE: third"), lines.get(1));
        assertTrue(lines.get(2).contains("Mute") && lines.get(2).endsWith(": second"), lines.get(2));
        assertTrue(lines.get(3).contains("Kick") && lines.get(3).endsWith(": first"), lines.get(3));

        run("turbohistory Alex");
        awaitMessage(console, "Alex has no punishments.");
    }

    @Test
    void ipBanRefusesLoginsFromTheAddressUntilLifted() {
        server.join("Alex", "127.0.0.6");
        run("turbobanip 127.0.0.9 1h alt account");
        awaitMessage(console, "IP address 127.0.0.9 has been banned.");
        StandInPlayer bob = server.join("Bob", "127.0.0.9");
        assertFalse(bob.isOnline());
        String screen = plain(bob.getKickMessage());
        assertTrue(screen.contains("Your IP address is banned") && screen.contains("Reason: alt account"), screen);

        run("turbobanip Alex");
        awaitMessage(console, "IP address 127.0.0.6 has been banned.");
        server.quit("Alex");
        assertFalse(server.join("Alex", "127.0.0.6").isOnline());

        run("turbounbanip 127.0.0.9");
        awaitMessage(console, "IP address 127.0.0.9 has been unbanned.");
        assertTrue(server.join("Bob", "127.0.0.9").isOnline());

        run("turbobanip 127.0.0");
        awaitMessage(console, "That is not a valid IPv4 address.");
    }

    @Test
    void tabCompletionOffersOnlineNamesByPrefix() {
        StandInPlayer mod = server.join("Mod", "127.0.0.2");
        server.join("Alex", "127.0.0.6");
        server.join("Steve", "127.0.0.5");
        assertEquals(List.of("Alex"), server.tabComplete(mod, "turbokick al"));
        assertEquals(List.of("Mod", "Alex", "Steve"), server.tabComplete(mod, "turboban "));
    }
}
