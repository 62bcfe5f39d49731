// Stand-in for Minecraft's BlockState: the block it is a state of, and the questions the mod asks.
package net.minecraft;

public class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    /** isOf */
    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    /** isAir */
    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    /** isSolid: as in the game, air and the liquids are not solid. */
    public boolean method_51367() {
        return !method_26215() && block != class_2246.field_10382 && block != class_2246.field_10164;
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
