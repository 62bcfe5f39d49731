/*
 * Exercises the caves mod on a small in-process server. Each test builds a fresh MinecraftServer,
 * whose worlds generate bedrock at y -64, deepslate below 0, stone to 67, dirt to 79, air above
 * and a small cave near the origin. It then places players and blocks, ticks the server and
 * compares the block names read at chosen heights of one column. Both helpers go through the
 * world, which generates a chunk the first time it is touched.
 */
package me.ley.caves;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.*;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.*;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BedrockCavesTest {
    private static String blocks(class_3218 world, int x, int z, int... ys) {
        return Arrays.stream(ys).mapToObj(y -> world.method_8320(new class_2338(x, y, z)).toString()).collect(Collectors.joining(" "));
    }

    private static void set(class_3218 world, int x, int y, int z, class_2248 block) {
        world.method_8501(new class_2338(x, y, z), block.method_9564());
    }

    @Test
    void convertsTheChunksAroundPlayersOnce() throws InterruptedException {
        MinecraftServer server = new MinecraftServer(6);
        class_3218 world = server.overworld;
        server.join(1000, 60, 0);
        set(world, 1000, 30, 0, class_2246.field_10382);
        for (int y = 64; y < 80; y++) {
            set(world, 1001, y, 0, class_2246.field_10124);
        }
        server.runTicks(20);
        // At x 1000, the deepslate at -63, the stone at 67 and the dirt at 70 and 71 are expected
        // as bedrock, while the placed water at 30 and the dirt at 69 and 72 stay.
        assertEquals("bedrock bedrock water dirt bedrock bedrock dirt", blocks(world, 1000, 0, -63, 67, 30, 69, 70, 71, 72));
        assertEquals("bedrock air bedrock bedrock air", blocks(world, 1001, 0, 63, 64, 70, 71, 72));
        // Chunk 58, four west of the player's chunk 62, is converted; chunk 67, five east, is
        // loaded by view distance 6 yet expected untouched.
        assertEquals("bedrock bedrock bedrock", blocks(world, 1000 - 4 * 16, 0, -63, 67, 70));
        assertEquals("deepslate stone dirt", blocks(world, 1000 + 5 * 16, 0, -63, 67, 70));
        assertTrue(world.method_8497(62, 0).needsSaving());

        set(world, 1000, 10, 0, class_2246.field_10340);
        // The new overworld stone must survive more ticks, while the nether column is expected
        // converted once a player there loads it.
        server.nether.method_18456().add(new class_3222(server.nether, 1000, 60, 0));
        server.runTicks(20);
        assertEquals("stone", blocks(world, 1000, 0, 10));
        assertEquals("bedrock", blocks(server.nether, 1000, 0, 10));
    }

    @Test
    void leavesChunksThatAreNotLoaded() throws InterruptedException {
        MinecraftServer server = new MinecraftServer(0);
        server.join(2000, 60, 0);
        server.runTicks(5);
        assertEquals("bedrock", blocks(server.overworld, 2000, 0, 10));
        // View distance 0 loads only chunk 125 (2000 >> 4), and neighbour 126 must stay unloaded.
        assertFalse(server.overworld.method_8393(126, 0));
    }

    @Test
    void damagesPlayersAboveY70() {
        class_3218 world = new MinecraftServer(0).overworld;
        class_3222 above = new class_3222(world, 0, 70.5, 0);
        class_3222 at70 = new class_3222(world, 0, 70, 0);
        for (int i = 0; i < 10; i++) {
            float health = above.getHealth();
            above.tick();
            at70.tick();
            float damage = health - above.getHealth();
            assertTrue(damage >= 2 && damage <= 4);
        }
        // Health has no floor here, so all ten hits count; a player at exactly y 70 takes none.
        assertEquals(20, at70.getHealth());
    }

    @Test
    void spawnsInTheCave() {
        class_3218 world = new MinecraftServer(0).overworld;
        class_2338 spawn = class_5322.findOverworldSpawn(world, 0, 0);
        // Without the mod the search gives y 80; the generated cave spans x and z 0 to 7, with air
        // from -20 to -18 over deepslate.
        assertTrue(spawn.y() <= 0);
        assertEquals("deepslate air air", blocks(world, spawn.x(), spawn.z(), spawn.y() - 1, spawn.y(), spawn.y() + 1));
    }

    @Test
    void spawnsAtTheSurfaceWithoutAFloorOrHeadroom() {
        class_3218 world = new MinecraftServer(0).overworld;
        for (int x = 2; x < 8; x++) {
            for (int z = 0; z < 8; z++) {
                set(world, x, -21, z, x < 5 ? class_2246.field_10382 : class_2246.field_10164);
            }
        }
        set(world, 5, -21, 5, class_2246.field_28888);
        set(world, 5, -19, 5, class_2246.field_10340);
        // Every floor is now water, lava, or deepslate at (5, 5) capped by stone at -19, so spawn
        // falls back to the surface.
        assertEquals(new class_2338(0, 80, 0), class_5322.findOverworldSpawn(world, 0, 0));
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void convertsNothingOnceTheServerStopsUntilAnotherStarts() throws InterruptedException {
        MinecraftServer server = new MinecraftServer(6);
        server.join(-1000, 60, 0);
        server.stop();
        server.runTicks(5);
        assertEquals("stone", blocks(server.overworld, -1000, 0, 10));

        server = new MinecraftServer(6);
        server.join(-1000, 60, 0);
        // A new server fires the starting event again, and conversion is expected to resume.
        server.runTicks(20);
        assertEquals("bedrock", blocks(server.overworld, -1000, 0, 10));
    }
}
