// Stand-in for the game's elder guardian.
package net.minecraft.world.entity.monster;

public class ElderGuardian extends Monster {
}
