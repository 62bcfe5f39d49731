// Stand-in for Minecraft's ServerPlayerEntity: a position in a world, and health that damage lowers.
package net.minecraft;

public class class_3222 {
    private final class_3218 world;
    private final double x, y, z;
    private final class_8109 damageSources = new class_8109();
    private float health = 20;

    public class_3222(class_3218 world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Runs every server tick; PlayerMixin hooks in here. */
    public void tick() {
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** getY */
    public double method_23318() {
        return y;
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return world;
    }

    /** getDamageSources */
    public class_8109 method_48923() {
        return damageSources;
    }

    /** damage */
    public boolean method_64397(class_3218 world, class_1282 source, float amount) {
        // Unlike the game, no hurt cooldown or death limits this damage.
        health -= amount;
        return true;
    }

    public float getHealth() {
        return health;
    }
}
