/*
 * Replaces the overworld spawn search of class_5322 with a scan of a fixed box around x 0, z 0.
 * The scan collects every qualifying position and then picks one at random. If none qualifies, the
 * injection leaves the return value unset and the original search runs.
 */
package me.ley.caves.mixin;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5322;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_5322.class)
public class SpawnLocatingMixin {
    @Unique
    private static final int MAX_Y = 0;

    @Unique
    private static final int MIN_Y = -64;

    @Unique
    private static final int SEARCH_RADIUS = 100;

    @Unique
    private static final int MAX_ATTEMPTS = 40000;

    @Unique
    private static final Random random = new Random();

    /**
     * Scans x and z from -100 to 100 and y from -64 to 0, all inclusive: 201 × 201 × 65 =
     * 2,626,065 positions, all checked before choosing, so every candidate has an equal chance.
     */
    @Unique
    private static class_2338 findSafeUndergroundSpawn(class_3218 world) {
        // Collect all valid positions
        List<class_2338> safeLocations = new ArrayList<>();

        // Search in a grid pattern
        for (int x = -SEARCH_RADIUS; x <= SEARCH_RADIUS; x++) {
            for (int z = -SEARCH_RADIUS; z <= SEARCH_RADIUS; z++) {
                for (int y = MIN_Y; y <= MAX_Y; y++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2338 above = pos.method_10084();
                    class_2338 below = pos.method_10074();

                    // Check if this is a valid spawn position
                    if (isSafeSpawnLocation(world, pos, above, below)) {
                        safeLocations.add(pos);
                    }
                }
            }
        }

        // If we found any safe locations, pick one randomly
        if (!safeLocations.isEmpty()) {
            return safeLocations.get(random.nextInt(safeLocations.size()));
        }

        return null; // No safe location found
    }

    @Unique
    private static boolean isSafeSpawnLocation(class_3218 world, class_2338 pos, class_2338 above, class_2338 below) {
        return world.method_8320(pos).method_26215() &&
                world.method_8320(above).method_26215() &&
                world.method_8320(below).method_51367() &&
                !world.method_8320(below).method_27852(class_2246.field_10164) &&
                !world.method_8320(below).method_27852(class_2246.field_10382);
    }

    @Inject(method = "findOverworldSpawn", at = @At("HEAD"), cancellable = true)
    private static void onFindOverworldSpawn(class_3218 world, int x, int z, CallbackInfoReturnable<class_2338> cir) {
        // The x and z arguments are not used; the search is always centred on x 0, z 0.
        class_2338 safePos = findSafeUndergroundSpawn(world);

        if (safePos != null) {
            // Setting a return value cancels the original method; on null nothing is set and the
            // original proceeds.
            cir.setReturnValue(safePos);
        }
    }
}
