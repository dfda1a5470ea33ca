// Stand-in for the game's entity: an id, a position, its saved tags and whether it was discarded.
package net.minecraft.world.entity;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Entity {

    private final UUID uuid = UUID.randomUUID();
    private volatile double x;
    private volatile double y;
    private volatile double z;
    private volatile boolean removed;
    private final Set<String> tags = ConcurrentHashMap.newKeySet();

    public UUID getUUID() {
        return uuid;
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * This stub adds any tag, unlike the game, which refuses once an entity holds 1024 tags and
     * returns false.
     */
    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double distanceToSqr(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void discard() {
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
