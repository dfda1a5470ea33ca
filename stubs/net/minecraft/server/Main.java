// Stand-in for the dedicated server's launcher, which is not rebuilt: it loads the mod that
// fabric.mod.json names, builds a small world, fires the events the mod listens to and hands
// console lines to the command dispatcher.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ChunkPos;

public final class Main {

    private static final Pattern SERVER_ENTRYPOINT = Pattern.compile("\"server\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");

    /** The optional argument is the smoothed tick time in milliseconds; 50 is 20 TPS. */
    public static void main(String[] args) throws Exception {
        float tickTime = args.length > 0 ? Float.parseFloat(args[0]) : 50.0F;
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftServer server = start(tickTime, dispatcher);
        CommandSourceStack console = new CommandSourceStack(
                Permissions.COMMANDS_GAMEMASTER, System.out::println, System.err::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String command = line.trim().startsWith("/") ? line.trim().substring(1) : line.trim();
            try {
                server.execute(() -> dispatcher.execute(command, console));
            } catch (IllegalArgumentException e) {
                System.err.println(e.getMessage());
            }
        }
        stop(server);
    }

    /** Loads the mod, builds the world, then fires command registration and SERVER_STARTED. */
    public static MinecraftServer start(float tickTime, CommandDispatcher<CommandSourceStack> dispatcher)
            throws Exception {
        Matcher entrypoint = SERVER_ENTRYPOINT.matcher(new String(
                Main.class.getResourceAsStream("/fabric.mod.json").readAllBytes(), StandardCharsets.UTF_8));
        if (!entrypoint.find()) {
            throw new IllegalStateException("fabric.mod.json names no server entrypoint");
        }
        ((DedicatedServerModInitializer) Class.forName(entrypoint.group(1))
                .getDeclaredConstructor().newInstance()).onInitializeServer();

        ServerLevel overworld = new ServerLevel("minecraft:overworld", new BlockPos(0, 64, 0));
        // The player stands near spawn; x alone varies. An item's age is in ticks: 6000 is past the
        // default two minutes.
        Entity[] entities = {new ServerPlayer(), new Monster(), new Animal(), new Monster(), new Animal(),
            new TamableAnimal(), new WitherBoss(), new ItemEntity("minecraft:cobblestone", 6000),
            new ItemEntity("minecraft:diamond", 200)};
        int[] xs = {8, 20, -10, 900, -900, 700, -800, 12, 14};
        for (int i = 0; i < entities.length; i++) {
            entities[i].setPos(xs[i], 64, 8);
            overworld.addFreshEntity(entities[i]);
        }
        ServerLevel nether = new ServerLevel("minecraft:the_nether", new BlockPos(0, 64, 0));
        for (ChunkPos pos : List.of(new ChunkPos(0, 0), new ChunkPos(3, -2), new ChunkPos(20, -3),
                new ChunkPos(-40, 40))) {
            nether.getChunkSource().addTicketWithRadius(TicketType.UNKNOWN, pos, 33);
        }
        MinecraftServer server = new MinecraftServer(tickTime, overworld, nether);

        CommandRegistrationCallback.EVENT.fire(callback -> callback.register(dispatcher, null, null));
        server.execute(() -> ServerLifecycleEvents.SERVER_STARTED.fire(listener -> listener.onServerStarted(server)));
        return server;
    }

    /** Lifecycle events and commands run as server tasks, never beside a check. */
    public static void stop(MinecraftServer server) {
        server.execute(() -> ServerLifecycleEvents.SERVER_STOPPING.fire(listener -> listener.onServerStopping(server)));
    }
}
