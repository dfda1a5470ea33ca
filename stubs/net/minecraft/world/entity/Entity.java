// Stand-in for the game's entity: an id, a position and whether it was discarded.
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {

    private final UUID uuid = UUID.randomUUID();
    private volatile double x;
    private volatile double y;
    private volatile double z;
    private volatile boolean removed;

    public UUID getUUID() {
        return uuid;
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
