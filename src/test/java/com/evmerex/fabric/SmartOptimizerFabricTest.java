/*
 * Boots a test server through Main.start with a fresh dispatcher, then runs the /smartoptimizer
 * commands from a console source whose replies and failures go into two lists. It checks the help
 * and status output, then that a reload reads an edited properties file and changes the level. It
 * also checks that status fails once the server stops and that a source without permission cannot
 * reach the command.
 */
package com.evmerex.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;

import org.junit.jupiter.api.Test;

class SmartOptimizerFabricTest {

    private static final Path CONFIG = Path.of("config", "smartoptimizer.properties");

    @Test
    void commandsRunOnTheServerThatLoadedTheMod() throws Exception {
        // Deleting the file makes the mod start from its defaults, so the reload below reads only
        // the keys written there.
        Files.deleteIfExists(CONFIG);
        List<String> out = new CopyOnWriteArrayList<>();
        List<String> err = new CopyOnWriteArrayList<>();
        CommandSourceStack console = new CommandSourceStack(Permissions.COMMANDS_GAMEMASTER, out::add, err::add);
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        // A 50 ms tick is 20 TPS, which is above the default TPS limits, so the first status
        // reports HEALTHY.
        MinecraftServer server = Main.start(50.0F, dispatcher);

        dispatcher.execute("smartoptimizer", console);
        assertTrue(out.contains("/smartoptimizer status - Show current status"));
        dispatcher.execute("smartoptimizer status", console);
        assertTrue(out.contains("Current Optimization Level: HEALTHY"));

        // RAM can't pass 100%, so TPS 20 under 25 gives MODERATE; a 1-tick interval reschedules.
        Files.writeString(CONFIG, "ramThresholdModerate=100\nramThresholdCritical=100\n"
                + "tpsThresholdModerate=25\ncheckIntervalTicks=1\ndebug=true\n");
        dispatcher.execute("smartoptimizer reload", console);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            do {
                // The list is cleared each round so the loop ends only on a status printed after
                // the level changed.
                out.clear();
                dispatcher.execute("smartoptimizer status", console);
            } while (!out.contains("Current Optimization Level: MODERATE"));
        });
        assertTrue(out.contains("Debug Mode: ON"));
        // tpsThresholdCritical was not written, so its default of 15.0 shows.
        assertTrue(out.contains("TPS Thresholds: Moderate=25.0, Critical=15.0"));

        Main.stop(server);
        // Status returns 0 once the task has stopped with the server.
        assertEquals(0, dispatcher.execute("smartoptimizer status", console));
        assertEquals(List.of("Optimization task is not running!"), err);

        CommandSourceStack player = new CommandSourceStack(0, out::add, err::add);
        // Permission level 0 fails the command's requirement, so the dispatcher finds no command
        // this source may use and throws.
        assertThrows(IllegalArgumentException.class, () -> dispatcher.execute("smartoptimizer", player));
    }
}
