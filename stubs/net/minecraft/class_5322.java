// Stand-in for Minecraft's SpawnLocating: the game's own search gives the surface above (x, z).
package net.minecraft;

public class class_5322 {
    public static class_2338 findOverworldSpawn(class_3218 world, int x, int z) {
        return new class_2338(x, world.method_8624(class_2902.class_2903.field_13202, x, z), z);
    }
}
