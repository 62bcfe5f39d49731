// Stand-in for Minecraft's BlockPos: the members the mod calls, equal by value.
package net.minecraft;

public record class_2338(int x, int y, int z) {
    /** up */
    public class_2338 method_10084() {
        return new class_2338(x, y + 1, z);
    }

    /** down */
    public class_2338 method_10074() {
        return new class_2338(x, y - 1, z);
    }
}
