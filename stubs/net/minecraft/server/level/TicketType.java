// Stand-in for the game's chunk ticket types.
package net.minecraft.server.level;

public enum TicketType {
    UNKNOWN
}
