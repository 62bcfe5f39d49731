/*
 * Injects at the head of class_3222's tick method and, on every tick where method_23318 exceeds
 * 70, applies damage through method_64397.
 */
package me.ley.caves.mixin;

import java.util.Random;

import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3222.class)
public class PlayerMixin {

    @Unique
    private static final Random random = new Random();

    @Unique
    private static final int DAMAGE_MIN = 2;

    @Unique
    private static final int DAMAGE_MAX = 4;

    @Unique
    private static final int HEIGHT_THRESHOLD = 70;

    @Inject(method = "tick", at = @At("HEAD"))
    private void onTick(CallbackInfo ci) {
        class_3222 player = (class_3222) (Object) this;

        // Check if player is above height threshold
        if (player.method_23318() > HEIGHT_THRESHOLD) {
            // The amount is drawn anew each tick; nextInt(2, 5) excludes its upper bound, so it is
            // 2, 3 or 4.
            player.method_64397(
                    player.method_51469(),
                    player.method_48923().method_48830(),
                    random.nextInt(DAMAGE_MIN, DAMAGE_MAX + 1)
            );
        }
    }
}
