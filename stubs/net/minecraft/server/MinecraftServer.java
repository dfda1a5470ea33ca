// Stand-in for the game's server, which is not rebuilt: it holds the levels, the player list's
// distances and a fixed smoothed tick time.
package net.minecraft.server;

import java.util.List;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {

    private final float smoothedTickTime;
    private final List<ServerLevel> levels;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(float smoothedTickTime, ServerLevel... levels) {
        this.smoothedTickTime = smoothedTickTime;
        this.levels = List.of(levels);
    }

    public float getCurrentSmoothedTickTime() {
        return smoothedTickTime;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels;
    }

    /** Runs the task at once, one at a time, in place of queueing it for the server thread. */
    public synchronized void execute(Runnable task) {
        task.run();
    }

    public static final class PlayerList {

        private volatile int viewDistance = 10;
        private volatile int simulationDistance = 10;

        public int getViewDistance() {
            return viewDistance;
        }

        public void setViewDistance(int viewDistance) {
            this.viewDistance = viewDistance;
        }

        public int getSimulationDistance() {
            return simulationDistance;
        }

        public void setSimulationDistance(int simulationDistance) {
            this.simulationDistance = simulationDistance;
        }
    }
}
