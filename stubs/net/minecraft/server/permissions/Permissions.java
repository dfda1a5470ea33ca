// Stand-in for the game's permissions: a source's permission level and the named levels.
package net.minecraft.server.permissions;

public record Permissions(int level) {

    public static final int COMMANDS_GAMEMASTER = 2;

    public boolean hasPermission(int required) {
        return level >= required;
    }
}
