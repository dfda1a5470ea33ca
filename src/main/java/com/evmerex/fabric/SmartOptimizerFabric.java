/*
 * Sets up a dedicated-server mod: it loads the config, builds a FabricPlatform whose suppliers
 * read this object's live fields, and creates one OptimizationEngine from both. The engine starts
 * only when the server has started and stops when the server begins stopping. The server reference
 * is set before the start and cleared after the stop, so the platform sees null outside that
 * window. A gamemaster-only /smartoptimizer command offers reload and status, and the bare command
 * prints help.
 */
package com.evmerex.fabric;

import com.evmerex.core.OptimizationEngine;
import com.evmerex.core.OptimizationLevel;
import com.evmerex.fabric.config.FabricConfigManager;
import com.evmerex.fabric.platform.FabricPlatform;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric entrypoint: wires the {@link FabricPlatform}, starts the shared
 * {@link OptimizationEngine}, and registers the {@code /smartoptimizer}
 * commands.
 */
public final class SmartOptimizerFabric implements DedicatedServerModInitializer {

    public static final String MOD_ID = "smartoptimizer";

    private static final Logger LOGGER = LoggerFactory.getLogger("SmartOptimizer");

    /**
     * Created at field init, but onInitializeServer calls load before anything reads getConfig, so
     * the engine never sees an unloaded config.
     */
    private final FabricConfigManager configManager = new FabricConfigManager();
    private OptimizationEngine engine;
    /**
     * Set on SERVER_STARTED and cleared on SERVER_STOPPING; the platform reads it through a
     * supplier on every call, so platform methods see null before start and after stop.
     */
    private MinecraftServer server;

    @Override
    public void onInitializeServer() {
        configManager.load();

        // Both lambdas read fields when called, not now, so the later server assignment and a
        // debug flag changed by reload reach the platform without rebuilding it.
        FabricPlatform platform = new FabricPlatform(
                () -> this.server,
                () -> configManager.getConfig().isDebug());
        engine = new OptimizationEngine(platform, configManager.getConfig());

        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            // Assigned before engine.start so the platform already has a server when the engine
            // begins.
            server = s;
            engine.start();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> {
            // The engine is stopped while the server is still reachable through the supplier; only
            // then is the reference cleared.
            engine.stop();
            server = null;
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerCommands(dispatcher));

        LOGGER.info("Smart Optimizer (Fabric) initialized.");
    }

    private void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check guards the whole tree, subcommands included; a bare /smartoptimizer
        // falls through to sendHelp.
        dispatcher.register(Commands.literal("smartoptimizer")
                .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(Commands.literal("reload").executes(this::reloadConfig))
                .then(Commands.literal("status").executes(this::showStatus))
                .executes(this::sendHelp));
    }

    /** Reloads the config; the engine is only restarted if the check interval changed. */
    private int reloadConfig(CommandContext<CommandSourceStack> ctx) {
        // Captured before reload so it can be compared with the new value: an interval of 100
        // changed to 200 triggers restart, while 100 left at 100 only pushes the new config.
        int oldInterval = configManager.getConfig().getCheckIntervalTicks();
        configManager.reload();
        engine.reloadConfig(configManager.getConfig());
        if (configManager.getConfig().getCheckIntervalTicks() != oldInterval) {
            engine.restart();
        }
        ctx.getSource().sendSuccess(
                () -> Component.literal("Smart Optimizer configuration reloaded successfully!"), false);
        // A return of 1 reports success to Brigadier; showStatus returns 0 on failure.
        return 1;
    }

    private int showStatus(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        if (!engine.isRunning()) {
            src.sendFailure(Component.literal("Optimization task is not running!"));
            return 0;
        }
        // Read once into a final local so the status line lambda uses the level taken at this
        // point.
        final OptimizationLevel level = engine.getCurrentLevel();
        src.sendSuccess(() -> Component.literal("=== Smart Optimizer Status ==="), false);
        src.sendSuccess(() -> Component.literal("Current Optimization Level: " + level.name()), false);
        src.sendSuccess(() -> Component.literal(
                "Debug Mode: " + (configManager.getConfig().isDebug() ? "ON" : "OFF")), false);
        // Integer division at 20 ticks per second: 100 ticks shows as 5 seconds, 30 ticks as 1
        // second, 10 ticks as 0 seconds.
        src.sendSuccess(() -> Component.literal("Check Interval: "
                + configManager.getConfig().getCheckIntervalTicks() + " ticks ("
                + configManager.getConfig().getCheckIntervalTicks() / 20 + " seconds)"), false);
        src.sendSuccess(() -> Component.literal("Current Metrics: " + engine.getCurrentMetrics()), false);
        src.sendSuccess(() -> Component.literal(
                "RAM Thresholds: Moderate="
                        + configManager.getConfig().getRamThresholdModerate() + "%, Critical="
                        + configManager.getConfig().getRamThresholdCritical() + "%"), false);
        src.sendSuccess(() -> Component.literal(
                "TPS Thresholds: Moderate="
                        + configManager.getConfig().getTpsThresholdModerate() + ", Critical="
                        + configManager.getConfig().getTpsThresholdCritical()), false);
        return 1;
    }

    private int sendHelp(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack src = ctx.getSource();
        src.sendSuccess(() -> Component.literal("=== Smart Optimizer Commands ==="), false);
        src.sendSuccess(() -> Component.literal("/smartoptimizer reload - Reload configuration"), false);
        src.sendSuccess(() -> Component.literal("/smartoptimizer status - Show current status"), false);
        return 1;
    }
}
