// Stand-in for the game's giant.
package net.minecraft.world.entity.monster;

public class Giant extends Monster {
}
