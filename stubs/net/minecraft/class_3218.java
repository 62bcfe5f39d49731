// Stand-in for Minecraft's ServerWorld: a world that keeps its blocks in the chunks it has
// loaded, and its players.
package net.minecraft;

import java.util.*;

import net.minecraft.server.MinecraftServer;

public class class_3218 {
    private final MinecraftServer server;
    private final Map<class_1923, class_2818> chunks = new HashMap<>();
    private final List<class_3222> players = new ArrayList<>();

    public class_3218(MinecraftServer server) {
        this.server = server;
    }

    /** getPlayers */
    public List<class_3222> method_18456() {
        return players;
    }

    /** getChunk: loads the chunk, generating it, when it is not loaded yet. */
    public class_2818 method_8497(int x, int z) {
        return chunks.computeIfAbsent(new class_1923(x, z), class_2818::new);
    }

    /** isChunkLoaded */
    public boolean method_8393(int x, int z) {
        return chunks.containsKey(new class_1923(x, z));
    }

    public Collection<class_2818> loadedChunks() {
        return chunks.values();
    }

    /** getServer */
    public MinecraftServer method_8503() {
        return server;
    }

    /** getTopY */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        return method_8497(x >> 4, z >> 4).surfaceY(x, z);
    }

    /** getBottomY */
    public int method_31607() {
        return class_2818.BOTTOM_Y;
    }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        return method_8497(pos.x() >> 4, pos.z() >> 4).method_8320(pos);
    }

    /** setBlockState */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        method_8497(pos.x() >> 4, pos.z() >> 4).setBlockState(pos, state);
        // Always true here; the game gives false when the state is unchanged.
        return true;
    }
}
