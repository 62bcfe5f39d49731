// Stand-in for Minecraft's WorldChunk: 16 x 16 columns of block states from y -64 up to 320,
// generated straight to status FULL.
package net.minecraft;

import java.util.*;
import java.util.stream.Collectors;

public class class_2818 {
    static final int BOTTOM_Y = -64;
    private static final int HEIGHT = 384;

    private final class_1923 pos;
    private final class_2680[] states = new class_2680[16 * 16 * HEIGHT];
    private boolean needsSaving;

    /**
     * Generated on creation and never read from saves, unlike the game.
     */
    public class_2818(class_1923 pos) {
        this.pos = pos;
        int i = 0;
        for (int y = BOTTOM_Y; y < BOTTOM_Y + HEIGHT; y++) {
            for (int z = pos.field_9180 * 16; z < pos.field_9180 * 16 + 16; z++) {
                for (int x = pos.field_9181 * 16; x < pos.field_9181 * 16 + 16; x++) {
                    states[i++] = generate(x, y, z).method_9564();
                }
            }
        }
    }

    /** Bedrock, deepslate, stone from y 0, dirt from 68, air from 80; a cave by the origin. */
    private static class_2248 generate(int x, int y, int z) {
        boolean cave = x >= 0 && x < 8 && z >= 0 && z < 8;
        if (cave && y >= -20 && y <= -18) {
            return class_2246.field_10124;
        }
        if (cave && y == -21 && x < 2) {
            return x == 0 ? class_2246.field_10382 : class_2246.field_10164;
        }
        return y == BOTTOM_Y ? class_2246.field_9987 : y < 0 ? class_2246.field_28888
                : y < 68 ? class_2246.field_10340 : y < 80 ? class_2246.field_10566 : class_2246.field_10124;
    }

    private static int index(class_2338 at) {
        return ((at.y() - BOTTOM_Y) * 16 + (at.z() & 15)) * 16 + (at.x() & 15);
    }

    /** getStatus */
    public class_2806 method_12009() {
        return class_2806.field_12803;
    }

    /** getPos */
    public class_1923 method_12004() {
        return pos;
    }

    /** getBlockState: air outside the world's height */
    public class_2680 method_8320(class_2338 at) {
        boolean inside = at.y() >= BOTTOM_Y && at.y() < BOTTOM_Y + HEIGHT;
        return inside ? states[index(at)] : class_2246.field_10124.method_9564();
    }

    void setBlockState(class_2338 at, class_2680 state) {
        states[index(at)] = state;
    }

    /** markNeedsSaving */
    public void method_65063() {
        needsSaving = true;
    }

    public boolean needsSaving() {
        return needsSaving;
    }

    /** WORLD_SURFACE: one above the highest non-air block. */
    int surfaceY(int x, int z) {
        int y = BOTTOM_Y + HEIGHT;
        while (y > BOTTOM_Y && method_8320(new class_2338(x, y - 1, z)).method_26215()) {
            y--;
        }
        return y;
    }

    /** How many blocks of each kind the chunk holds. */
    public Map<String, Long> blockCounts() {
        return Arrays.stream(states).collect(Collectors.groupingBy(String::valueOf, TreeMap::new, Collectors.counting()));
    }
}
