/*
 * Drives a real OptimizationEngine through FabricPlatform against a test MinecraftServer with two
 * worlds and a fixed 16 TPS. Levels are switched by swapping configs whose TPS thresholds sit
 * above or below 16. The first test walks MODERATE, CRITICAL, HEALTHY and MODERATE again, checking
 * the distances, mob AI flags, item removal and ticking chunks each level leaves, then that stop
 * restores AI. The second test checks that a mob left paused gets its AI back at HEALTHY. The
 * third calls determineLevel directly on the default config.
 */
package com.evmerex.core;

import static com.evmerex.core.OptimizationEngine.determineLevel;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evmerex.fabric.platform.FabricPlatform;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;

import org.junit.jupiter.api.Test;

class OptimizationEngineTest {

    private final ServerLevel overworld = new ServerLevel("minecraft:overworld", new BlockPos(0, 64, 0));
    private final ServerLevel nether = new ServerLevel("minecraft:the_nether", new BlockPos(0, 64, 0));
    // 62.5 ms a tick is 16 TPS.
    private final MinecraftServer server = new MinecraftServer(62.5F, overworld, nether);
    /**
     * With thresholds 15 and 10, a server at 16 TPS is HEALTHY, so the engine starts calm until a
     * test swaps the config.
     */
    private final OptimizationEngine engine =
            new OptimizationEngine(new FabricPlatform(() -> server, () -> false), tps(15, 10));

    private <T extends Entity> T spawn(T entity, double x) {
        entity.setPos(x, 64, 0);
        overworld.addFreshEntity(entity);
        return entity;
    }

    /** RAM can't pass 100%, so the TPS thresholds alone pick the level; checks run every tick. */
    private static OptimizerConfig tps(double moderate, double critical) {
        // In order: RAM moderate and critical, TPS moderate and critical, view 4 to 16, simulation
        // 4 to 12, a 1-tick interval, 5 minutes before unloading chunks, a 2-minute item age,
        // debug off.
        return new OptimizerConfig(100, 100, moderate, critical, 4, 16, 4, 12, 1, 5, 2, false);
    }

    /** Returns the view and simulation distance that the check which set the level left. */
    private List<Integer> reach(OptimizerConfig config, OptimizationLevel level) throws InterruptedException {
        // This only swaps the config; the running task applies it on its next check.
        engine.reloadConfig(config);
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            while (engine.getCurrentLevel() != level) {
                Thread.sleep(10);
            }
        });
        // Checks hold the server while they run, so taking it waits for the one that set the level.
        synchronized (server) {
            return List.of(server.getPlayerList().getViewDistance(), server.getPlayerList().getSimulationDistance());
        }
    }

    private static List<Boolean> noAi(Mob... mobs) {
        return Stream.of(mobs).map(Mob::isNoAi).toList();
    }

    @Test
    void eachLevelLeavesItsStateAndStopRestoresAi() throws InterruptedException {
        spawn(new ServerPlayer(), 0);
        // Measured from the player at x=0, the first two mobs are 10 and 20 blocks away and the
        // rest are 500 to 700 blocks out. The tamed animal and the boss are the kinds that
        // CRITICAL leaves running.
        Mob[] mobs = {spawn(new Monster(), 10), spawn(new Animal(), -20), spawn(new Monster(), 500),
            spawn(new Animal(), -500), spawn(new TamableAnimal(), 600), spawn(new WitherBoss(), 700)};
        // Already without AI before the engine starts; the last assertion checks that stop does
        // not turn its AI on.
        Mob frozen = spawn(new Monster(), 800);
        frozen.setNoAi(true);
        // These ages straddle the 2400-tick limit from a 2-minute setting: 2401 is cleared and
        // 2400 is kept, so only an age past the limit counts.
        ItemEntity oldItem = spawn(new ItemEntity("minecraft:dirt", 2401), 1);
        ItemEntity newItem = spawn(new ItemEntity("minecraft:diamond", 2400), 1);
        // Three ticketed nether chunks; after MODERATE only (0,0) and (16,-16) still tick.
        for (ChunkPos pos : List.of(new ChunkPos(0, 0), new ChunkPos(16, -16), new ChunkPos(17, 0))) {
            nether.getChunkSource().addTicketWithRadius(TicketType.UNKNOWN, pos, 33);
        }
        engine.start();

        // MODERATE: AI off beyond the simulation distance, 8 chunks (128 blocks), of the player.
        assertEquals(List.of(10, 8), reach(tps(18, 15), OptimizationLevel.MODERATE));
        assertEquals(List.of(false, false, true, true, true, true), noAi(mobs));
        assertTrue(oldItem.isRemoved());
        assertFalse(newItem.isRemoved());
        Set<ChunkPos> loaded = new HashSet<>();
        nether.getChunkSource().chunkMap.forEachBlockTickingChunk(chunk -> loaded.add(chunk.getPos()));
        assertEquals(Set.of(new ChunkPos(0, 0), new ChunkPos(16, -16)), loaded);

        // CRITICAL pauses all but the tamed animal and the boss, whose AI the level change restored.
        assertEquals(List.of(4, 4), reach(tps(18, 17), OptimizationLevel.CRITICAL));
        assertEquals(List.of(true, true, true, true, false, false), noAi(mobs));

        // 16 TPS is above both 15 and 10, so HEALTHY restores the maximums, 16 and 12, and every
        // mob's AI.
        assertEquals(List.of(16, 12), reach(tps(15, 10), OptimizationLevel.HEALTHY));
        assertEquals(List.of(false, false, false, false, false, false), noAi(mobs));

        reach(tps(18, 15), OptimizationLevel.MODERATE);
        // The assertions right after this rely on stop having finished by the time server.execute
        // returns.
        server.execute(engine::stop);
        assertFalse(engine.isRunning());
        assertEquals(List.of(false, false, false, false, false, false), noAi(mobs));
        assertTrue(frozen.isNoAi());
    }

    @Test
    void aiPausedByAnEarlierRunComesBackWhenHealthy() {
        Mob mob = spawn(new Monster(), 0);
        // That run's server stopped before it restored the mob, which was saved paused.
        new FabricPlatform(() -> server, () -> false).pauseNonEssentialMobAi();
        engine.start();
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            while (mob.isNoAi()) {
                Thread.sleep(10);
            }
        });
        engine.stop();
    }

    @Test
    void criticalIsTestedFirstAndComparisonsAreStrict() {
        // These readings sit exactly at the default limits: 80.0 and 18.0 at the moderate ones,
        // 92.0 and 15.0 at the critical ones.
        OptimizerConfig c = new OptimizerConfig();
        assertEquals(OptimizationLevel.HEALTHY, determineLevel(80.0, 18.0, c));
        assertEquals(OptimizationLevel.MODERATE, determineLevel(10.0, 17.9, c));
        // At both critical limits but past neither, while RAM 92.0 is above the moderate 80, so
        // the result is MODERATE.
        assertEquals(OptimizationLevel.MODERATE, determineLevel(92.0, 15.0, c));
        // Past the moderate limit too, so it only passes with critical tested first.
        assertEquals(OptimizationLevel.CRITICAL, determineLevel(92.1, 20.0, c));
        assertEquals(OptimizationLevel.CRITICAL, determineLevel(10.0, 14.9, c));
    }
}
