package com.evmerex.core;

/** What the engine needs from a server; distances in chunks, mob range in blocks, ages in ticks. */
public interface OptimizerPlatform {

    String getPlatformName();

    double getTps();

    void applyDistances(int viewDistance, int simulationDistance);

    void disableDistantMobAi(int distance);

    void pauseNonEssentialMobAi();

    void restoreMobAi();

    void clearOldGroundItems(int maxTicksLived);

    void unloadChunksInEmptyWorlds(long emptyForMillis);

    void startRepeatingTask(Runnable task, long intervalTicks);

    void stopTask();

    void logInfo(String message);

    void logWarning(String message);

    void logSevere(String message);

    void logSevere(String message, Throwable throwable);
}
