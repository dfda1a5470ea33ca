package com.evmerex.core;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.Locale;

/** Each check measures heap use and TPS, picks a level and has the platform act on it. */
public final class OptimizationEngine {

    private static final int TICKS_PER_MINUTE = 1200;
    private static final long MILLIS_PER_MINUTE = 60_000L;
    private static final int BLOCKS_PER_CHUNK = 16;
    private static final long MB = 1024L * 1024L;

    private final OptimizerPlatform platform;
    private volatile OptimizerConfig config;
    private volatile boolean running;
    private volatile OptimizationLevel currentLevel = OptimizationLevel.HEALTHY;

    public OptimizationEngine(OptimizerPlatform platform, OptimizerConfig config) {
        this.platform = platform;
        this.config = config;
    }

    public void start() {
        platform.startRepeatingTask(this::check, config.getCheckIntervalTicks());
        running = true;
        platform.logInfo("Smart Optimizer started on " + platform.getPlatformName());
    }

    /** Restores mob AI too, so no mob is saved with its AI off. */
    public void stop() {
        platform.stopTask();
        running = false;
        platform.restoreMobAi();
    }

    public void restart() {
        stop();
        start();
    }

    public void reloadConfig(OptimizerConfig config) {
        this.config = config;
    }

    public boolean isRunning() {
        return running;
    }

    public OptimizationLevel getCurrentLevel() {
        return currentLevel;
    }

    /** One measurement of heap use and TPS. */
    public record ServerMetrics(double ramUsagePercent, double tps, long usedMemory, long maxMemory) {
        @Override
        public String toString() {
            return String.format(Locale.ROOT, "RAM: %.1f%% (%d MB / %d MB), TPS: %.1f",
                    ramUsagePercent, usedMemory / MB, maxMemory / MB, tps);
        }
    }

    public ServerMetrics getCurrentMetrics() {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        double ramUsagePercent = (double) heap.getUsed() / heap.getMax() * 100.0;
        return new ServerMetrics(ramUsagePercent, platform.getTps(), heap.getUsed(), heap.getMax());
    }

    /**
     * Critical is tested first so a reading past both limits gets the worse level. Comparisons are
     * strict: a reading exactly at a threshold stays at the milder level.
     */
    static OptimizationLevel determineLevel(double ramUsagePercent, double tps, OptimizerConfig c) {
        if (ramUsagePercent > c.getRamThresholdCritical() || tps < c.getTpsThresholdCritical()) {
            return OptimizationLevel.CRITICAL;
        } else if (ramUsagePercent > c.getRamThresholdModerate() || tps < c.getTpsThresholdModerate()) {
            return OptimizationLevel.MODERATE;
        }
        return OptimizationLevel.HEALTHY;
    }

    private void check() {
        // A check that was already handed to the server when stop() ran must not pause mobs again.
        if (!running) {
            return;
        }
        // A failed check is logged and swallowed, so the repeating task keeps running.
        try {
            OptimizerConfig c = config;
            ServerMetrics metrics = getCurrentMetrics();
            OptimizationLevel level = determineLevel(metrics.ramUsagePercent(), metrics.tps(), c);
            if (c.isDebug()) {
                platform.logInfo("[debug] " + metrics + ", level " + level);
            }
            if (level != currentLevel) {
                platform.logInfo("Optimization level changed from " + currentLevel + " to " + level);
                currentLevel = level;
                // Mobs paused under the old level are not left paused under the new one.
                platform.restoreMobAi();
            }
            apply(level, c);
        } catch (Exception e) {
            platform.logSevere("Optimization check failed: " + e.getMessage(), e);
        }
    }

    private void apply(OptimizationLevel level, OptimizerConfig c) {
        switch (level) {
            case HEALTHY -> {
                platform.applyDistances(c.getMaxViewDistance(), c.getMaxSimulationDistance());
                platform.restoreMobAi();
            }
            case MODERATE -> {
                int simulationDistance = (c.getMinSimulationDistance() + c.getMaxSimulationDistance()) / 2;
                platform.applyDistances((c.getMinViewDistance() + c.getMaxViewDistance()) / 2, simulationDistance);
                platform.disableDistantMobAi(simulationDistance * BLOCKS_PER_CHUNK);
                clearItemsAndChunks(c);
            }
            case CRITICAL -> {
                platform.applyDistances(c.getMinViewDistance(), c.getMinSimulationDistance());
                platform.pauseNonEssentialMobAi();
                clearItemsAndChunks(c);
            }
        }
    }

    private void clearItemsAndChunks(OptimizerConfig c) {
        platform.clearOldGroundItems(c.getGroundItemClearMinutes() * TICKS_PER_MINUTE);
        platform.unloadChunksInEmptyWorlds(c.getChunkUnloadDelayMinutes() * MILLIS_PER_MINUTE);
    }
}
