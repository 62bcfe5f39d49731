// Stand-in for Minecraft's Heightmap: the one type the mod asks for.
package net.minecraft;

public class class_2902 {
    public enum class_2903 {
        /** WORLD_SURFACE: one above the highest non-air block of a column. */
        field_13202
    }
}
