// Stand-in for the game's level: its entities, spawn point, dimension id and the chunks
// that hold a ticket.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Records ticketed chunks only as bare positions, and ChunkMap reports exactly those positions as
 * its block-ticking chunks.
 */
public class ServerLevel {

    private final Dimension dimension;
    private final RespawnData respawnData;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final ChunkSource chunkSource = new ChunkSource();

    public ServerLevel(String dimensionId, BlockPos spawn) {
        this.dimension = new Dimension(dimensionId);
        this.respawnData = new RespawnData(spawn);
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    /** Discarded entities have left the level. */
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        entities.removeIf(Entity::isRemoved);
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            T match = test.tryCast(entity);
            if (match != null && filter.test(match)) {
                found.add(match);
            }
        }
        return found;
    }

    public List<ServerPlayer> players() {
        return getEntities(EntityTypeTest.forClass(ServerPlayer.class), p -> true);
    }

    public RespawnData getRespawnData() {
        return respawnData;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public Dimension dimension() {
        return dimension;
    }

    public record Dimension(String identifier) {
    }

    public record RespawnData(BlockPos pos) {
    }

    public record LevelChunk(ChunkPos pos) {
        public ChunkPos getPos() {
            return pos;
        }
    }

    /** A chunk stays loaded while it holds a ticket. */
    public static final class ChunkSource {

        private final Set<ChunkPos> ticketed = ConcurrentHashMap.newKeySet();
        public final ChunkMap chunkMap = new ChunkMap();

        /**
         * The type and radius are ignored in this stub, which stores only pos, unlike the game,
         * where a ticket keeps the chunks within its radius around pos loaded.
         */
        public void addTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
            ticketed.add(pos);
        }

        public void removeTicketWithRadius(TicketType type, ChunkPos pos, int radius) {
            ticketed.remove(pos);
        }

        public final class ChunkMap {
            public void forEachBlockTickingChunk(Consumer<LevelChunk> action) {
                ticketed.forEach(pos -> action.accept(new LevelChunk(pos)));
            }
        }
    }
}
