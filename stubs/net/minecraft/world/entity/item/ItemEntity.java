// Stand-in for the game's item lying on the ground, with its age in ticks.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {

    private final ItemStack item;
    private final int age;

    public ItemEntity(String itemId, int age) {
        this.item = new ItemStack(itemId);
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    public ItemStack getItem() {
        return item;
    }

    public record ItemStack(String itemId) {
        public String getItem() {
            return itemId;
        }
    }
}
