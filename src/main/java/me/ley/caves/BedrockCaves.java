/*
 * Rewrites blocks in chunks near players in every world. On each world tick it visits chunks
 * within four chunks of each player and scans each chunk once per server run for blocks to
 * replace. It then writes the replacements back on the server thread. Two concurrent sets keyed by
 * world and chunk position track chunks in flight and chunks done, so a chunk is never claimed
 * twice at once; a failed chunk leaves both sets and is tried again on a later tick. Stopping
 * drains the worker pool, and starting clears both sets and rebuilds the pool if it was shut down.
 */
package me.ley.caves;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2806;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BedrockCaves implements ModInitializer {
    public static final String MOD_ID = "bedrockcaves";

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Chunks, of each world, whose changes have been applied; cleared when a server starts, so each
     * chunk is converted at most once per run, and it grows with every chunk visited.
     */
    private final Set<WorldChunk> processedChunks = ConcurrentHashMap.newKeySet();
    /**
     * Chunks claimed by processChunkAsync and not yet finished; membership blocks a second claim
     * until the completion handler, markChunkProcessed or the submit failure path removes it.
     */
    private final Set<WorldChunk> processingChunks = ConcurrentHashMap.newKeySet();
    /**
     * Not final because onServerStarting builds a new pool after onServerStopping has shut this
     * one down.
     */
    private ExecutorService executor;
    /**
     * Set on stop before the pool drains, so ticks and new submissions return early; cleared again
     * on start.
     */
    private final AtomicBoolean isShuttingDown = new AtomicBoolean(false);

    /**
     * Number of block writes per batch in applyChangesInBatches.
     */
    private static final int BLOCKS_PER_BATCH = 8192;
    /**
     * A radius of 4 gives a 9 by 9 square, so 81 chunk positions are checked per player per tick.
     */
    private static final int CHUNK_PROCESSING_RADIUS = 4;
    private static final int MIN_THREAD_COUNT = 4;

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing Bedrock Caves mod");
        initializeExecutor();
        registerEvents();
    }

    private void initializeExecutor() {
        int processors = Runtime.getRuntime().availableProcessors();
        // Pool size is max(4, processors - 1): 8 processors give 7 workers, 2 give 4. Threads are
        // daemons so they never keep the JVM alive, and run at one below normal priority.
        executor = Executors.newFixedThreadPool(
                Math.max(MIN_THREAD_COUNT, processors - 1),
                r -> {
                    Thread t = new Thread(r, "BedrockCaves-Worker");
                    t.setDaemon(true);
                    t.setPriority(Thread.NORM_PRIORITY - 1);
                    return t;
                }
        );
    }

    private void registerEvents() {
        ServerLifecycleEvents.SERVER_STARTING.register(this::onServerStarting);
        ServerTickEvents.END_WORLD_TICK.register(this::onWorldTick);
        ServerLifecycleEvents.SERVER_STOPPING.register(this::onServerStopping);
    }

    /** A client can start a server again, so what stopping ended starts again. */
    private void onServerStarting(MinecraftServer server) {
        processedChunks.clear();
        processingChunks.clear();
        if (executor.isShutdown()) {
            initializeExecutor();
        }
        isShuttingDown.set(false);
    }

    private void onWorldTick(class_3218 world) {
        // Skips all work between onServerStopping and the next onServerStarting, so no task is
        // handed to a pool that is shut down.
        if (isShuttingDown.get() || executor.isShutdown()) {
            return;
        }

        world.method_18456().forEach(player -> {
            // The chunk position is taken from what method_24515 returns, so the square is centred
            // on the player's chunk.
            class_1923 playerChunkPos = new class_1923(player.method_24515());
            processChunksAroundPlayer(world, playerChunkPos);
        });
    }

    private void processChunksAroundPlayer(class_3218 world, class_1923 playerChunkPos) {
        for (int dx = -CHUNK_PROCESSING_RADIUS; dx <= CHUNK_PROCESSING_RADIUS; dx++) {
            for (int dz = -CHUNK_PROCESSING_RADIUS; dz <= CHUNK_PROCESSING_RADIUS; dz++) {
                class_1923 chunkPos = new class_1923(
                        playerChunkPos.field_9181 + dx,
                        playerChunkPos.field_9180 + dz
                );

                // The set and method_8393 checks come first, so the chunk is fetched only for
                // candidates; a chunk seen by several players in one tick passes only while it is
                // still unclaimed.
                if (shouldProcessChunk(world, chunkPos)) {
                    // Use blocking getChunk since it's already loaded
                    class_2818 chunk = world.method_8497(chunkPos.field_9181, chunkPos.field_9180);
                    // Only chunks whose status passes method_12165 against field_12803 are handed
                    // on; others stay unclaimed and are checked again on later ticks.
                    if (chunk.method_12009().method_12165(class_2806.field_12803)) {
                        processChunkAsync(world, chunk);
                    }
                }
            }
        }
    }

    private boolean shouldProcessChunk(class_3218 world, class_1923 chunkPos) {
        return !processedChunks.contains(new WorldChunk(world, chunkPos)) &&
                !processingChunks.contains(new WorldChunk(world, chunkPos)) &&
                world.method_8393(chunkPos.field_9181, chunkPos.field_9180);
    }

    private void processChunkAsync(class_3218 world, class_2818 chunk) {
        class_1923 chunkPos = chunk.method_12004();
        // Using add makes the check and the claim one atomic step; false means another call
        // already owns this chunk.
        if (!processingChunks.add(new WorldChunk(world, chunkPos))) {
            return;
        }

        if (isShuttingDown.get() || executor.isShutdown()) {
            return;
        }

        try {
            // analyzeChunk runs here on the calling tick thread; only its finished list goes
            // through the executor.
            List<BlockUpdate> updates = analyzeChunk(world, chunk);
            // A chunk with nothing to replace is marked done at once, with no task submitted.
            if (updates.isEmpty()) {
                markChunkProcessed(world, chunkPos);
                return;
            }

            // The pool only hands the list on; applyChangesInBatches then schedules the writes on
            // the server thread, and whenComplete releases the claim whether they succeed or fail.
            CompletableFuture.supplyAsync(() -> updates, executor)
                    .thenCompose(blockUpdates -> applyChangesInBatches(world, blockUpdates))
                    .whenComplete((hasChanges, throwable) ->
                            handleChunkProcessingComplete(world, chunkPos, hasChanges, throwable));
        } catch (Exception e) {
            // Releases the claim so the chunk can be tried again on a later tick.
            processingChunks.remove(new WorldChunk(world, chunkPos));
            LOGGER.error("Failed to submit chunk processing task for chunk {}: {}", chunkPos, e.getMessage());
        }
    }

    /**
     * Moves a chunk from in-flight to done; used when analysis finds nothing to change.
     */
    private void markChunkProcessed(class_3218 world, class_1923 chunkPos) {
        processingChunks.remove(new WorldChunk(world, chunkPos));
        processedChunks.add(new WorldChunk(world, chunkPos));
    }

    private void handleChunkProcessingComplete(class_3218 world, class_1923 chunkPos,
                                               Boolean hasChanges, Throwable throwable) {
        // The claim is released first on every path, so an error leaves the chunk free to be
        // claimed again.
        processingChunks.remove(new WorldChunk(world, chunkPos));

        // On failure the chunk is not marked done, so a later tick claims and scans it again.
        if (throwable != null) {
            LOGGER.error("Error processing chunk {}: {}", chunkPos, throwable.getMessage());
            return;
        }

        processedChunks.add(new WorldChunk(world, chunkPos));

        // hasChanges is true whenever any write ran, since applyChangesInBatches returns false
        // only for an empty list.
        if (hasChanges) {
            // method_65063 runs on the server thread and only if method_8393 still holds, since
            // that result may have changed between the writes and this callback.
            world.method_8503().execute(() -> {
                if (world.method_8393(chunkPos.field_9181, chunkPos.field_9180)) {
                    class_2818 chunk = world.method_8497(chunkPos.field_9181, chunkPos.field_9180);
                    chunk.method_65063();
                }
            });
        }
    }

    /**
     * Builds the list of writes for one chunk without changing anything; if an exception stops the
     * scan, the updates found so far are still returned.
     */
    private List<BlockUpdate> analyzeChunk(class_3218 world, class_2818 chunk) {
        List<BlockUpdate> updates = new ArrayList<>();
        class_1923 chunkPos = chunk.method_12004();
        int chunkX = chunkPos.field_9181;
        int chunkZ = chunkPos.field_9180;

        try {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    // World coordinates from chunk coordinates: chunk x -2 with local x 5 gives
                    // -32 + 5 = -27.
                    int worldX = (chunkX << 4) + x;
                    int worldZ = (chunkZ << 4) + z;
                    // The scan stops at this heightmap's top for the column, or above the two
                    // bedrock layers where the column is lower.
                    int maxY = world.method_8624(class_2902.class_2903.field_13202, worldX, worldZ);

                    // The scan runs from method_31607 up to max(maxY, 72), exclusive; in a column
                    // whose top is 40, y still runs to 71, so 70 and 71 are reached.
                    for (int y = world.method_31607(); y < Math.max(maxY, 72); y++) {
                        class_2338 pos = new class_2338(worldX, y, worldZ);
                        class_2680 currentState = chunk.method_8320(pos);

                        // The layers at y 70 and 71 always become bedrock, matching blocks below too
                        if (y == 70 || y == 71 || shouldReplaceBlock(currentState)) {
                            // Every match gets the same replacement, the default state that
                            // method_9564 returns.
                            updates.add(new BlockUpdate(pos, class_2246.field_9987.method_9564()));
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Error analyzing chunk {}: {}", chunk.method_12004(), e.getMessage());
        }

        return updates;
    }

    /**
     * Returns a future that completes on the server thread after the writes, with true if any
     * write ran.
     */
    private CompletableFuture<Boolean> applyChangesInBatches(class_3218 world, List<BlockUpdate> updates) {
        if (updates.isEmpty()) {
            return CompletableFuture.completedFuture(false);
        }

        CompletableFuture<Boolean> future = new CompletableFuture<>();
        MinecraftServer server = world.method_8503();

        // All writes go through server.execute, so block changes happen on the server thread
        // rather than on a worker.
        server.execute(() -> {
            try {
                boolean hasChanges = false;
                // Ceiling division: 20000 updates give (20000 + 8191) / 8192 = 3 batches, covering
                // indexes 0-8191, 8192-16383 and 16384-19999.
                int totalBatches = (updates.size() + BLOCKS_PER_BATCH - 1) / BLOCKS_PER_BATCH;

                // All batches run back to back inside this one task, in list order.
                for (int currentBatch = 0; currentBatch < totalBatches; currentBatch++) {
                    final int startIndex = currentBatch * BLOCKS_PER_BATCH;
                    final int endIndex = Math.min(startIndex + BLOCKS_PER_BATCH, updates.size());

                    for (int i = startIndex; i < endIndex; i++) {
                        BlockUpdate update = updates.get(i);
                        world.method_8501(update.pos, update.state);
                        hasChanges = true;
                    }
                }

                future.complete(hasChanges);
            } catch (Exception e) {
                // An exception partway through the list leaves the earlier writes in place and
                // fails the future, which handleChunkProcessingComplete logs.
                future.completeExceptionally(e);
            }
        });

        return future;
    }

    /**
     * Match test for analyzeChunk: a state is replaced if method_27852 matches any of these nine
     * blocks.
     */
    private boolean shouldReplaceBlock(class_2680 state) {
        return state.method_27852(class_2246.field_10340) ||
                state.method_27852(class_2246.field_28888) ||
                state.method_27852(class_2246.field_29031) ||
                state.method_27852(class_2246.field_28892) ||
                state.method_27852(class_2246.field_28900) ||
                state.method_27852(class_2246.field_29222) ||
                state.method_27852(class_2246.field_28896) ||
                state.method_27852(class_2246.field_29223) ||
                state.method_27852(class_2246.field_28904);
    }

    private void onServerStopping(MinecraftServer server) {
        LOGGER.info("Shutting down Bedrock Caves executor");
        // Set before shutdown so onWorldTick and processChunkAsync stop submitting while the pool
        // drains.
        isShuttingDown.set(true);

        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            try {
                // Waits up to 10 seconds for queued tasks, then interrupts whatever remains with
                // shutdownNow.
                if (!executor.awaitTermination(10, TimeUnit.SECONDS)) {
                    executor.shutdownNow();
                    LOGGER.warn("Executor did not terminate gracefully");
                }
            } catch (InterruptedException e) {
                executor.shutdownNow();
                // Restores the interrupt flag so the caller still sees the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Set key pairing a world with a chunk position; record equality compares both components with
     * their own equals, so a freshly built key finds an existing entry.
     */
    private record WorldChunk(class_3218 world, class_1923 pos) {
    }

    /**
     * One pending write: the position and the state to place there.
     */
    private static class BlockUpdate {
        final class_2338 pos;
        final class_2680 state;

        BlockUpdate(class_2338 pos, class_2680 state) {
            this.pos = pos;
            this.state = state;
        }
    }
}
