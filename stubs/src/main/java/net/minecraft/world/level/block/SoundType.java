// Stand-in for the host (Minecraft): net.minecraft.world.level.block.SoundType, the sounds a block makes (never played here).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(SoundEvents.STONE_PLACE);
    public static final SoundType METAL = new SoundType(SoundEvents.METAL_PLACE);
    public static final SoundType GLASS = new SoundType(SoundEvents.GLASS_PLACE);
    public static final SoundType SAND = new SoundType(SoundEvents.SAND_PLACE);
    public static final SoundType COPPER = new SoundType(SoundEvents.COPPER_PLACE);
    public static final SoundType DEEPSLATE = new SoundType(SoundEvents.DEEPSLATE_PLACE);

    private final SoundEvent placeSound;

    /**
     * Keeps only the place sound, unlike the game's SoundType, which also has volume, pitch and
     * four more sounds.
     */
    public SoundType(SoundEvent placeSound) {
        this.placeSound = placeSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }
}
