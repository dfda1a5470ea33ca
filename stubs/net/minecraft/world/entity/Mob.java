// Stand-in for the game's mob, with its NoAI flag.
package net.minecraft.world.entity;

public class Mob extends Entity {

    private volatile boolean noAi;

    public boolean isNoAi() {
        return noAi;
    }

    public void setNoAi(boolean noAi) {
        this.noAi = noAi;
    }
}
