/*
 * Supplies fixed optimization settings: RAM and TPS thresholds, view and simulation distance
 * bounds, and timing values. Every getter returns a constant, and loadConfig, setDefaults and
 * reloadConfig only print a message, so no call order changes what the getters return.
 */
package com.evmerex;

public class ConfigManagerForge {
    
    // Placeholder values
    private static final double DEFAULT_RAM_THRESHOLD_MODERATE = 80.0;
    private static final double DEFAULT_RAM_THRESHOLD_CRITICAL = 92.0;
    /**
     * TPS thresholds run the other way: lower TPS is worse, so critical (15.0) is below moderate
     * (18.0).
     */
    private static final double DEFAULT_TPS_THRESHOLD_MODERATE = 18.0;
    private static final double DEFAULT_TPS_THRESHOLD_CRITICAL = 15.0;
    
    /**
     * In each min/max pair the min sits below the max, giving ranges of 4 to 16 for view distance
     * and 4 to 12 for simulation distance.
     */
    private static final int DEFAULT_MIN_VIEW_DISTANCE = 4;
    private static final int DEFAULT_MAX_VIEW_DISTANCE = 16;
    private static final int DEFAULT_MIN_SIMULATION_DISTANCE = 4;
    private static final int DEFAULT_MAX_SIMULATION_DISTANCE = 12;
    
    public void loadConfig() {
        System.out.println("Fabric config loaded");
    }
    
    private void setDefaults() {
        System.out.println("Fabric defaults set");
    }
    
    // Getters - retornando valores padrão por enquanto
    public double getRamThresholdModerate() {
        return DEFAULT_RAM_THRESHOLD_MODERATE;
    }
    
    public double getRamThresholdCritical() {
        return DEFAULT_RAM_THRESHOLD_CRITICAL;
    }
    
    public double getTpsThresholdModerate() {
        return DEFAULT_TPS_THRESHOLD_MODERATE;
    }
    
    public double getTpsThresholdCritical() {
        return DEFAULT_TPS_THRESHOLD_CRITICAL;
    }
    
    public int getMinViewDistance() {
        return DEFAULT_MIN_VIEW_DISTANCE;
    }
    
    public int getMaxViewDistance() {
        return DEFAULT_MAX_VIEW_DISTANCE;
    }
    
    public int getMinSimulationDistance() {
        return DEFAULT_MIN_SIMULATION_DISTANCE;
    }
    
    public int getMaxSimulationDistance() {
        return DEFAULT_MAX_SIMULATION_DISTANCE;
    }
    
    /**
     * At the normal 20 ticks per second, 200 ticks is 10 seconds.
     */
    public int getCheckIntervalTicks() {
        return 200;
    }
    
    public int getChunkUnloadDelayMinutes() {
        return 5;
    }
    
    public int getGroundItemClearMinutes() {
        return 2;
    }
    
    public boolean isDebugMode() {
        return false;
    }
    
    public void reloadConfig() {
        System.out.println("Fabric configuration reloaded");
    }
}
