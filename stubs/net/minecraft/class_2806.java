// Stand-in for Minecraft's ChunkStatus: the stand-in world generates its chunks straight to FULL.
package net.minecraft;

public enum class_2806 {
    /**
     * Only FULL exists here, so isAtLeast always holds; the game has earlier statuses too.
     */
    field_12803;

    /** isAtLeast */
    public boolean method_12165(class_2806 other) {
        return compareTo(other) >= 0;
    }
}
