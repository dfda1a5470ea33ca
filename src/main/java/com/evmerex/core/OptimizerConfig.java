/*
 * Carries the thresholds, distance bounds, timing and debug flag that OptimizationEngine reads on
 * each check. Every field is final and is set once by the full constructor. The no-argument
 * constructor copies each value from one shared ConfigManagerForge instance. A reload elsewhere
 * replaces the whole object, so a check that took a reference keeps one consistent set of values.
 */
package com.evmerex.core;

import com.evmerex.ConfigManagerForge;

/** One immutable set of settings; a reload builds a new one. */
public final class OptimizerConfig {

    /**
     * Percent of the maximum heap; only heap use strictly above this gives MODERATE, so a reading
     * equal to it stays HEALTHY.
     */
    private final double ramThresholdModerate;
    private final double ramThresholdCritical;
    /**
     * Ticks per second; only a TPS strictly below this gives MODERATE, and the critical value
     * below works the same way for CRITICAL.
     */
    private final double tpsThresholdModerate;
    private final double tpsThresholdCritical;
    /**
     * In chunks; CRITICAL applies the minimum, HEALTHY the maximum and MODERATE their integer
     * mean, so 4 and 16 give 10.
     */
    private final int minViewDistance;
    private final int maxViewDistance;
    /**
     * MODERATE uses the integer mean of these two, and that many chunks times 16 is also the block
     * range past which mob AI is turned off; 4 and 12 give 8 chunks and 128 blocks.
     */
    private final int minSimulationDistance;
    private final int maxSimulationDistance;
    /**
     * Read only when the engine's start() schedules its task, so a new value set by reloadConfig
     * alone takes effect at the next start.
     */
    private final int checkIntervalTicks;
    /**
     * Multiplied by 60000 into milliseconds before it reaches the platform, so 5 becomes 300000.
     */
    private final int chunkUnloadDelayMinutes;
    /**
     * Multiplied by 1200 ticks a minute into an item age, so 2 becomes 2400 ticks.
     */
    private final int groundItemClearMinutes;
    private final boolean debug;

    /**
     * Built once for the class; the no-argument constructor reads only its getters.
     */
    private static final ConfigManagerForge DEFAULTS = new ConfigManagerForge();

    /** The defaults, as the older ConfigManagerForge states them. */
    public OptimizerConfig() {
        this(DEFAULTS.getRamThresholdModerate(), DEFAULTS.getRamThresholdCritical(),
                DEFAULTS.getTpsThresholdModerate(), DEFAULTS.getTpsThresholdCritical(),
                DEFAULTS.getMinViewDistance(), DEFAULTS.getMaxViewDistance(),
                DEFAULTS.getMinSimulationDistance(), DEFAULTS.getMaxSimulationDistance(),
                DEFAULTS.getCheckIntervalTicks(), DEFAULTS.getChunkUnloadDelayMinutes(),
                DEFAULTS.getGroundItemClearMinutes(), DEFAULTS.isDebugMode());
    }

    public OptimizerConfig(double ramThresholdModerate, double ramThresholdCritical,
                           double tpsThresholdModerate, double tpsThresholdCritical,
                           int minViewDistance, int maxViewDistance,
                           int minSimulationDistance, int maxSimulationDistance,
                           int checkIntervalTicks, int chunkUnloadDelayMinutes,
                           int groundItemClearMinutes, boolean debug) {
        this.ramThresholdModerate = ramThresholdModerate;
        this.ramThresholdCritical = ramThresholdCritical;
        this.tpsThresholdModerate = tpsThresholdModerate;
        this.tpsThresholdCritical = tpsThresholdCritical;
        this.minViewDistance = minViewDistance;
        this.maxViewDistance = maxViewDistance;
        this.minSimulationDistance = minSimulationDistance;
        this.maxSimulationDistance = maxSimulationDistance;
        this.checkIntervalTicks = checkIntervalTicks;
        this.chunkUnloadDelayMinutes = chunkUnloadDelayMinutes;
        this.groundItemClearMinutes = groundItemClearMinutes;
        this.debug = debug;
    }

    public double getRamThresholdModerate() {
        return ramThresholdModerate;
    }

    public double getRamThresholdCritical() {
        return ramThresholdCritical;
    }

    public double getTpsThresholdModerate() {
        return tpsThresholdModerate;
    }

    public double getTpsThresholdCritical() {
        return tpsThresholdCritical;
    }

    public int getMinViewDistance() {
        return minViewDistance;
    }

    public int getMaxViewDistance() {
        return maxViewDistance;
    }

    public int getMinSimulationDistance() {
        return minSimulationDistance;
    }

    public int getMaxSimulationDistance() {
        return maxSimulationDistance;
    }

    public int getCheckIntervalTicks() {
        return checkIntervalTicks;
    }

    public int getChunkUnloadDelayMinutes() {
        return chunkUnloadDelayMinutes;
    }

    public int getGroundItemClearMinutes() {
        return groundItemClearMinutes;
    }

    public boolean isDebug() {
        return debug;
    }
}
