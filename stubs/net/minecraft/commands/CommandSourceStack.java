// Stand-in for the game's command source: its permission level and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;

public class CommandSourceStack {

    private final Permissions permissions;
    private final Consumer<String> output;
    private final Consumer<String> errors;

    public CommandSourceStack(int permissionLevel, Consumer<String> output, Consumer<String> errors) {
        this.permissions = new Permissions(permissionLevel);
        this.output = output;
        this.errors = errors;
    }

    public Permissions permissions() {
        return permissions;
    }

    /**
     * This stub ignores broadcastToOps; the game also relays the message to operators when it is
     * true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get().text());
    }

    public void sendFailure(Component message) {
        errors.accept(message.text());
    }
}
