/*
 * Constructing this class creates the config manager and optimization task, starts the task, and
 * prints startup messages. Both instances live in static fields, so the getters return null until
 * a constructor runs, and each new construction replaces both.
 */
package com.evmerex;

public class SmartOptimizerFabric {
    
    private static ConfigManagerForge configManager;
    private static ServerOptimizationTaskForge optimizationTask;
    
    public SmartOptimizerFabric() {
        configManager = new ConfigManagerForge();
        optimizationTask = new ServerOptimizationTaskForge();
        
        optimizationTask.start();
        
        System.out.println("Smart Optimizer (Fabric) v26.1.2 framework started!");
        System.out.println("Note: Full Fabric implementation requires Fabric APIs");
    }
    
    public static ConfigManagerForge getConfigManager() {
        return configManager;
    }
    
    public static ServerOptimizationTaskForge getOptimizationTask() {
        return optimizationTask;
    }
}
