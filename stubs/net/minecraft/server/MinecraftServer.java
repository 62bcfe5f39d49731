// Stand-in for Minecraft's dedicated server: an overworld and a nether, generated alike, whose
// players, world ticks and queued tasks run on the server thread at 20 ticks a second.
package net.minecraft.server;

import java.util.List;
import java.util.concurrent.*;

import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.minecraft.*;

public class MinecraftServer {
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final int viewDistance;
    /**
     * Both worlds generate alike, unlike the game's nether.
     */
    public final class_3218 overworld = new class_3218(this), nether = new class_3218(this);

    public MinecraftServer(int viewDistance) {
        this.viewDistance = viewDistance;
        // The starting event fires inside the constructor, after both worlds exist; in the game it
        // fires before any world loads.
        ServerLifecycleEvents.SERVER_STARTING.listeners().forEach(listener -> listener.onServerStarting(this));
    }

    /** Arguments: the number of ticks, then zero or more player positions x,y,z. */
    public static void main(String[] args) throws InterruptedException {
        MinecraftServer server = new MinecraftServer(6);
        class_3218 world = server.overworld;
        if (args.length < 2) {
            class_2338 spawn = class_5322.findOverworldSpawn(world, 0, 0);
            System.out.println("Spawn found at " + spawn);
            server.join(spawn.x() + 0.5, spawn.y(), spawn.z() + 0.5);
        }
        for (int i = 1; i < args.length; i++) {
            String[] xyz = args[i].split(",");
            server.join(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
        }
        server.runTicks(Integer.parseInt(args[0]));
        for (class_3222 player : world.method_18456()) {
            class_1923 chunk = new class_1923(player.method_24515());
            System.out.println("Player at " + player.method_24515() + ", health " + player.getHealth() + "\n  its chunk " + chunk + ": "
                    + world.method_8497(chunk.field_9181, chunk.field_9180).blockCounts()
                    + "\n  5 chunks east: "
                    + world.method_8497(chunk.field_9181 + 5, chunk.field_9180).blockCounts());
        }
        System.out.println("Saved " + server.stop() + " chunks");
    }

    public class_3222 join(double x, double y, double z) {
        class_3222 player = new class_3222(overworld, x, y, z);
        overworld.method_18456().add(player);
        return player;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** A tick loads the chunks in view of each player, ticks it, then ends the world tick. */
    public void runTicks(int count) throws InterruptedException {
        long next = System.nanoTime();
        for (int i = 0; i < count; i++) {
            for (class_3218 world : List.of(overworld, nether)) {
                for (class_3222 player : world.method_18456()) {
                    class_1923 center = new class_1923(player.method_24515());
                    for (int dx = -viewDistance; dx <= viewDistance; dx++) {
                        for (int dz = -viewDistance; dz <= viewDistance; dz++) {
                            // Every chunk in view loads at once on this thread; the game generates
                            // chunks gradually on worker threads.
                            world.method_8497(center.field_9181 + dx, center.field_9180 + dz);
                        }
                    }
                    player.tick();
                }
                ServerTickEvents.END_WORLD_TICK.listeners().forEach(listener -> listener.onEndTick(world));
            }
            next += TimeUnit.MILLISECONDS.toNanos(50);
            for (long left; (left = next - System.nanoTime()) > 0 || !tasks.isEmpty(); ) {
                Runnable task = tasks.poll(Math.max(left, 0), TimeUnit.NANOSECONDS);
                if (task != null) {
                    task.run();
                }
            }
        }
    }

    /** Fires the stopping event, then counts, as saved, the overworld's chunks marked as needing saving. */
    public long stop() {
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(listener -> listener.onServerStopping(this));
        // Nothing is written: the game saves every world's chunks on stop, while this only counts
        // the overworld's marked ones.
        return overworld.loadedChunks().stream().filter(class_2818::needsSaving).count();
    }
}
