// Stand-in for Minecraft's Blocks: the blocks the mod and the stand-in world use.
package net.minecraft;

/**
 * Only these blocks exist, each named by a plain string; the game's Blocks declares every block,
 * each registered under an identifier.
 */
public class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_9987 = new class_2248("bedrock");
    public static final class_2248 field_10340 = new class_2248("stone");
    public static final class_2248 field_28888 = new class_2248("deepslate");
    public static final class_2248 field_29031 = new class_2248("deepslate_29031");
    public static final class_2248 field_28892 = new class_2248("deepslate_28892");
    public static final class_2248 field_28900 = new class_2248("deepslate_28900");
    public static final class_2248 field_29222 = new class_2248("deepslate_29222");
    public static final class_2248 field_28896 = new class_2248("deepslate_28896");
    public static final class_2248 field_29223 = new class_2248("deepslate_29223");
    public static final class_2248 field_28904 = new class_2248("deepslate_28904");
    public static final class_2248 field_10566 = new class_2248("dirt");
    public static final class_2248 field_10382 = new class_2248("water");
    public static final class_2248 field_10164 = new class_2248("lava");
}
