/*
 * Implements the engine's platform hooks against a server obtained through a supplier; each
 * world-touching method returns without action when the supplier yields null. AI is turned off by
 * setting NoAI and adding a saved tag, and restoreMobAi undoes only tagged mobs, so the disable
 * paths and the restore path share that tag as state. Chunk unloading keeps a per-world record of
 * when players were last seen, updated only inside unloadChunksInEmptyWorlds. Scheduling runs a
 * daemon thread that sleeps for the interval and posts the task to the server thread; the volatile
 * taskThread field decides which thread keeps looping, so start and stop can replace it.
 */
package com.evmerex.fabric.platform;

import com.evmerex.core.OptimizerPlatform;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric {@link OptimizerPlatform} implementation. The repeating task is
 * timed on a worker thread and handed to the server thread via
 * {@link MinecraftServer#execute}.
 */
public final class FabricPlatform implements OptimizerPlatform {

    private static final Logger LOGGER = LoggerFactory.getLogger("SmartOptimizer");

    /**
     * Chebyshev radius in chunks around the spawn chunk that unloading skips; 16 keeps a 33 by 33
     * chunk square.
     */
    private static final int SPAWN_PROTECTION_CHUNKS = 16;
    /**
     * Radius passed when removing a ticket from each chunk chosen for unload.
     */
    private static final int UNLOAD_TICKET_RADIUS = 33;

    /** Matches every entity type. */
    private static final EntityTypeTest<Entity, Entity> ALL_ENTITIES = EntityTypeTest.forClass(Entity.class);

    private final Supplier<MinecraftServer> serverSupplier;
    private final Supplier<Boolean> debugSupplier;
    /**
     * Marks only mobs whose AI this class turned off, so restoreMobAi never re-enables a mob that
     * already had NoAI. The tag is saved with the mob, so one unloaded or saved while paused is
     * restored once it is loaded again.
     */
    private static final String PLUGIN_MANAGED_TAG = "smartoptimizer_paused";
    /**
     * Keyed by worldId; values are System.currentTimeMillis readings from the last call that found
     * players in that world.
     */
    private final Map<UUID, Long> lastPlayerPresence = new ConcurrentHashMap<>();

    /**
     * Volatile so the worker thread sees the reference cleared or replaced by stopTask or
     * startRepeatingTask from another thread.
     */
    private volatile Thread taskThread;

    public FabricPlatform(Supplier<MinecraftServer> serverSupplier, Supplier<Boolean> debugSupplier) {
        this.serverSupplier = serverSupplier;
        this.debugSupplier = debugSupplier;
    }

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    private static List<? extends Entity> allEntities(ServerLevel world) {
        return world.getEntities(ALL_ENTITIES, e -> true);
    }

    // --- metrics -------------------------------------------------------------------

    @Override
    public double getTps() {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            // With no server, or a non-positive smoothed tick time, the full 20 TPS is reported
            // instead of dividing by zero.
            return 20.0;
        }
        float tickTimeMillis = server.getCurrentSmoothedTickTime();
        if (tickTimeMillis <= 0.0F) {
            return 20.0;
        }
        // A 40 ms tick gives 25, clamped to 20; a 100 ms tick gives 10.
        double tps = 1000.0 / tickTimeMillis;
        return Math.max(0.0, Math.min(20.0, tps));
    }

    @Override
    public void applyDistances(int viewDistance, int simulationDistance) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        try {
            // The current value is checked first so the setter runs only on change; each distance
            // has its own try, so a failure in one still applies the other.
            if (server.getPlayerList().getViewDistance() != viewDistance) {
                server.getPlayerList().setViewDistance(viewDistance);
            }
        } catch (Exception e) {
            debug("Failed to set view distance: " + e.getMessage());
        }
        try {
            if (server.getPlayerList().getSimulationDistance() != simulationDistance) {
                server.getPlayerList().setSimulationDistance(simulationDistance);
            }
        } catch (Exception e) {
            debug("Failed to set simulation distance: " + e.getMessage());
        }
    }

    @Override
    public void disableDistantMobAi(int distance) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        // Squared to compare with distanceToSqr without a square root; casting before multiplying
        // keeps large distances from overflowing int.
        double distanceSquared = (double) distance * distance;
        for (ServerLevel world : server.getAllLevels()) {
            for (Entity entity : allEntities(world)) {
                if (!(entity instanceof Mob mob)) {
                    continue;
                }
                // Only Monster or Animal subclasses are considered; every other mob keeps its AI.
                if (!(mob instanceof Monster) && !(mob instanceof Animal)) {
                    continue;
                }
                // Disabled only when no player in the same world is within range; distance 32
                // gives 1024.0. Unlike pauseNonEssentialMobAi, tamed animals and bosses are not
                // excluded here.
                if (!isPlayerNearby(world, mob, distanceSquared)) {
                    disableAi(mob);
                }
            }
        }
    }

    @Override
    public void pauseNonEssentialMobAi() {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        for (ServerLevel world : server.getAllLevels()) {
            for (Entity entity : allEntities(world)) {
                if (!(entity instanceof Mob mob)) {
                    continue;
                }
                if (!(mob instanceof Monster) && !(mob instanceof Animal)) {
                    continue;
                }
                // TamableAnimal instances and the four boss types keep their AI even when every
                // other mob is paused.
                if (mob instanceof TamableAnimal || isBossEntity(mob)) {
                    continue;
                }
                disableAi(mob);
            }
        }
    }

    @Override
    public void restoreMobAi() {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        for (ServerLevel world : server.getAllLevels()) {
            for (Entity entity : allEntities(world)) {
                if (!(entity instanceof Mob mob)) {
                    continue;
                }
                // Untagged mobs are skipped, so a mob that had NoAI before this class touched it
                // stays that way.
                if (!mob.getTags().contains(PLUGIN_MANAGED_TAG)) {
                    continue;
                }
                try {
                    mob.setNoAi(false);
                } catch (Exception e) {
                    debug("Failed to restore AI for entity " + mob.getUUID() + ": " + e.getMessage());
                }
                // The tag is removed even if setNoAi threw, so a failed restore is not retried.
                // Tagged mobs not loaded now keep the tag for the next call.
                mob.removeTag(PLUGIN_MANAGED_TAG);
            }
        }
    }

    private void disableAi(Mob mob) {
        try {
            // Mobs that already have NoAI are neither changed nor tagged.
            if (!mob.isNoAi()) {
                // NoAI is set before the tag is added, so if setNoAi throws the mob is left
                // untagged.
                mob.setNoAi(true);
                mob.addTag(PLUGIN_MANAGED_TAG);
            }
        } catch (Exception e) {
            debug("Failed to disable AI for entity " + mob.getUUID() + ": " + e.getMessage());
        }
    }

    private boolean isPlayerNearby(ServerLevel world, Mob mob, double distanceSquared) {
        // Only players in the mob's own world count, so in a world with no players every
        // qualifying mob counts as far.
        for (ServerPlayer player : world.players()) {
            if (mob.distanceToSqr(player) <= distanceSquared) {
                return true;
            }
        }
        return false;
    }

    private boolean isBossEntity(Mob mob) {
        return mob instanceof EnderDragon || mob instanceof WitherBoss
                || mob instanceof Giant || mob instanceof ElderGuardian;
    }

    @Override
    public void clearOldGroundItems(int maxTicksLived) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        for (ServerLevel world : server.getAllLevels()) {
            for (Entity entity : allEntities(world)) {
                if (!(entity instanceof ItemEntity item)) {
                    continue;
                }
                // Strictly greater than: with a limit of 6000, an item aged 6000 stays and one
                // aged 6001 is removed.
                if (item.getAge() <= maxTicksLived) {
                    continue;
                }
                try {
                    // Logged before discard, so the line appears even when discard throws.
                    debug("Cleared old ground item: " + item.getItem().getItem());
                    item.discard();
                } catch (Exception e) {
                    debug("Failed to remove ground item: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public void unloadChunksInEmptyWorlds(long emptyForMillis) {
        MinecraftServer server = serverSupplier.get();
        if (server == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (ServerLevel world : server.getAllLevels()) {
            UUID worldId = worldId(world);
            // An occupied world refreshes its timestamp on every call and is never unloaded.
            if (!world.players().isEmpty()) {
                lastPlayerPresence.put(worldId, now);
                continue;
            }
            // A world never seen occupied defaults to 0, so now minus 0 exceeds any realistic
            // threshold and it is unloaded on the first call that finds it empty.
            long lastPresence = lastPlayerPresence.getOrDefault(worldId, 0L);
            if (now - lastPresence < emptyForMillis) {
                continue;
            }
            unloadChunksInWorld(world);
        }
    }

    private void unloadChunksInWorld(ServerLevel world) {
        // Protection is centred on the chunk holding the world's respawn position.
        ChunkPos spawnChunk = ChunkPos.containing(world.getRespawnData().pos());
        int unloaded = 0;
        List<ChunkPos> loadedPositions = new ArrayList<>();
        // Positions are copied into a list first, so tickets are removed after the walk over the
        // chunk map ends, not during it.
        world.getChunkSource().chunkMap.forEachBlockTickingChunk(chunk -> loadedPositions.add(chunk.getPos()));
        for (ChunkPos pos : loadedPositions) {
            // Chebyshev distance: chunk (20, 3) from spawn (0, 0) is 20, above 16, so it is
            // unloaded; chunk (10, -16) is 16 and is kept.
            int distance = Math.max(Math.abs(pos.x() - spawnChunk.x()),
                    Math.abs(pos.z() - spawnChunk.z()));
            if (distance <= SPAWN_PROTECTION_CHUNKS) {
                continue;
            }
            try {
                world.getChunkSource().removeTicketWithRadius(TicketType.UNKNOWN, pos, UNLOAD_TICKET_RADIUS);
                unloaded++;
            } catch (Exception e) {
                debug("Failed to unload chunk at " + pos.x() + "," + pos.z() + ": " + e.getMessage());
            }
        }
        if (unloaded > 0) {
            debug("Marked " + unloaded + " chunks for unload in world " + worldId(world));
        }
    }

    private static UUID worldId(ServerLevel world) {
        // A name-based UUID is deterministic, so the same dimension maps to the same
        // lastPlayerPresence key on every call.
        String name = world.dimension().identifier().toString();
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    // --- scheduling ----------------------------------------------------------------

    @Override
    public void startRepeatingTask(Runnable task, long intervalTicks) {
        // Clears and interrupts any earlier worker, so at most one thread stays in its loop.
        stopTask();
        // 20 ticks become 1000 ms; zero or negative intervals are raised to 50 ms, one tick.
        long intervalMillis = Math.max(50L, intervalTicks * 50L);
        Thread thread = new Thread(() -> runLoop(task, intervalMillis), "SmartOptimizer-Worker");
        // Daemon, so the worker does not keep the JVM alive.
        thread.setDaemon(true);
        // Assigned before start so the loop condition already holds on the first check.
        taskThread = thread;
        thread.start();
    }

    private void runLoop(Runnable task, long intervalMillis) {
        Thread current = Thread.currentThread();
        // Exits once taskThread points elsewhere, after stopTask or a newer start, even if the
        // interrupt arrives outside sleep.
        while (taskThread == current) {
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                return;
            }
            MinecraftServer server = serverSupplier.get();
            if (server == null) {
                // A missing server skips only this run; the loop keeps waiting for one.
                continue;
            }
            // execute hands the task to the server thread, so the entity and chunk methods run
            // there, not on this worker.
            server.execute(task);
        }
    }

    @Override
    public void stopTask() {
        Thread thread = taskThread;
        // Cleared before interrupting, so a loop that wakes from sleep normally also sees it must
        // stop.
        taskThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    // --- logging -------------------------------------------------------------------

    @Override
    public void logInfo(String message) {
        LOGGER.info(message);
    }

    @Override
    public void logWarning(String message) {
        LOGGER.warn(message);
    }

    @Override
    public void logSevere(String message) {
        LOGGER.error(message);
    }

    @Override
    public void logSevere(String message, Throwable throwable) {
        LOGGER.error(message, throwable);
    }

    private void debug(String message) {
        // The supplier is read on every message, so a debug flag changed by reload applies at
        // once.
        if (debugSupplier.get()) {
            LOGGER.info("[debug] " + message);
        }
    }
}
