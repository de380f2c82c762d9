package api.turbo.turboBansLite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.turbo.turboBansLite.utils.TimeUtils;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

class RulesTest extends PluginTestBase {

    private static final String[] COMMANDS = {"turboban", "turbounban", "turbokick", "turbomute", "turbounmute",
        "turbowarn", "turbobans", "turbobanip", "turbounbanip", "turbohistory"};

    @Test
    void durationsAndTheWordThatStartsTheReason() {
        assertEquals(5_400_000L, TimeUtils.parseDuration("1h30m"));
        assertEquals(1_209_600_000L, TimeUtils.parseDuration("2w"));
        assertEquals(-1L, TimeUtils.parseDuration("permanent"));
        assertEquals(0L, TimeUtils.parseDuration("grief"));
        assertEquals(0L, TimeUtils.parseDuration("10x"));

        StandInPlayer steve = server.join("Steve", "127.0.0.5");
        run("turboban Steve grief here");
        String screen = awaitKick(steve);
        assertTrue(screen.contains("Reason: grief here") && screen.contains("Duration: Permanent"), screen);
    }

    @Test
    void everyCommandChecksPermissionThenArgumentsThenPlayer() {
        StandInPlayer alex = server.join("Alex", "127.0.0.6");
        StandInPlayer mod = server.join("Mod", "127.0.0.2");
        server.op("Mod");
        for (String command : COMMANDS) {
            server.command(alex, command + " Mod");
            server.command(mod, command);
        }
        assertEquals(COMMANDS.length, alex.getMessages().size());
        alex.getMessages().forEach(message -> assertTrue(plain(message).endsWith("You do not have permission to do that.")));
        for (int i = 0; i < COMMANDS.length; i++) {
            String usage = COMMANDS[i].equals("turbobans") ? "/turbobans <player|reload>" : "/" + COMMANDS[i] + " <";
            assertTrue(plain(mod.getMessages().get(i)).contains("Usage: " + usage), mod.getMessages().get(i));
        }

        for (String command : new String[] {"turboban", "turbounban", "turbomute", "turbounmute", "turbowarn",
            "turbohistory", "turbobans"}) {
            mod.getMessages().clear();
            server.command(mod, command + " Nobody");
            awaitMessage(mod, "Player Nobody was not found.");
        }
    }
}
