/*
 * Classifies server health into three levels from heap usage and tick rate. getCurrentLevel
 * samples the JVM heap through the memory MXBean and wraps it with a TPS value in a ServerMetrics
 * snapshot. It then passes that snapshot to determineOptimizationLevel. start and stop only print
 * messages; they set nothing that getCurrentLevel reads.
 */
package com.evmerex;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ServerOptimizationTaskForge {
    
    private final Map<UUID, Long> lastPlayerPresence = new ConcurrentHashMap<>();
    
    public enum OptimizationLevel {
        HEALTHY,
        MODERATE, 
        CRITICAL
    }
    
    /**
     * Snapshot of one sample; all fields are final, so a reading cannot change after it is
     * classified.
     */
    private static class ServerMetrics {
        final double ramUsagePercent;
        final double tps;
        final long usedMemory;
        final long maxMemory;
        
        ServerMetrics(double ramUsagePercent, double tps, long usedMemory, long maxMemory) {
            this.ramUsagePercent = ramUsagePercent;
            this.tps = tps;
            this.usedMemory = usedMemory;
            this.maxMemory = maxMemory;
        }
    }
    
    public void start() {
        // Framework básico por enquanto
        System.out.println("Smart Optimizer (Forge) started - Framework only");
    }
    
    public void stop() {
        System.out.println("Smart Optimizer (Forge) stopped");
    }
    
    public OptimizationLevel getCurrentLevel() {
        return determineOptimizationLevel(getServerMetrics());
    }
    
    private ServerMetrics getServerMetrics() {
        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
        long usedMemory = memoryMXBean.getHeapMemoryUsage().getUsed();
        long maxMemory = memoryMXBean.getHeapMemoryUsage().getMax();
        // Percent of max heap: for example, 900 MB used of 1000 MB gives 90.0.
        double ramUsagePercent = (double) usedMemory / maxMemory * 100.0;
        // TPS is fixed at 20.0, above both TPS thresholds, so only the RAM reading can move the
        // level.
        return new ServerMetrics(ramUsagePercent, 20.0, usedMemory, maxMemory);
    }
    
    private OptimizationLevel determineOptimizationLevel(ServerMetrics metrics) {
        // These literals equal the ConfigManagerForge defaults but are not read from it. Critical
        // is tested first, so 95% RAM, which also exceeds 80, yields CRITICAL. The tests are
        // strict: exactly 92.0% is MODERATE.
        if (metrics.ramUsagePercent > 92.0 || metrics.tps < 15.0) {
            return OptimizationLevel.CRITICAL;
        } else if (metrics.ramUsagePercent > 80.0 || metrics.tps < 18.0) {
            return OptimizationLevel.MODERATE;
        } else {
            return OptimizationLevel.HEALTHY;
        }
    }
}
