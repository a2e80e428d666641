// Stand-in for the host (Minecraft): net.minecraft.sounds.SoundEvents, the vanilla sounds the mod names (constants only).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("block.amethyst_block.resonate");
    public static final Holder<SoundEvent> ARMOR_EQUIP_IRON = holder("item.armor.equip_iron");
    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = holder("item.armor.equip_leather");
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
    public static final SoundEvent BEACON_AMBIENT = register("block.beacon.ambient");
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon.power_select");
    public static final SoundEvent BOTTLE_EMPTY = register("item.bottle.empty");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = register("entity.firework_rocket.launch");
    public static final SoundEvent FROG_AMBIENT = register("entity.frog.ambient");
    public static final SoundEvent FROG_DEATH = register("entity.frog.death");
    public static final SoundEvent FROG_HURT = register("entity.frog.hurt");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = holder("entity.generic.explode");
    public static final SoundEvent SHULKER_AMBIENT = register("entity.shulker.ambient");
    public static final SoundEvent SHULKER_DEATH = register("entity.shulker.death");
    public static final SoundEvent SHULKER_HURT = register("entity.shulker.hurt");
    public static final SoundEvent SMITHING_TABLE_USE = register("block.smithing_table.use");
    public static final SoundEvent SNIFFER_DEATH = register("entity.sniffer.death");
    public static final SoundEvent SNIFFER_HURT = register("entity.sniffer.hurt");
    public static final SoundEvent SNIFFER_IDLE = register("entity.sniffer.idle");
    public static final SoundEvent STRIDER_AMBIENT = register("entity.strider.ambient");
    public static final SoundEvent STRIDER_DEATH = register("entity.strider.death");
    public static final SoundEvent STRIDER_HURT = register("entity.strider.hurt");
    public static final Holder<SoundEvent> TRIDENT_THUNDER = holder("item.trident.thunder");
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = holder("ui.button.click");

    // Sounds of the block sound types and of the copper and oak door families (SoundType, BlockSetType, WoodType).
    public static final SoundEvent STONE_PLACE = register("block.stone.place");
    public static final SoundEvent METAL_PLACE = register("block.metal.place");
    public static final SoundEvent GLASS_PLACE = register("block.glass.place");
    public static final SoundEvent SAND_PLACE = register("block.sand.place");
    public static final SoundEvent COPPER_PLACE = register("block.copper.place");
    public static final SoundEvent DEEPSLATE_PLACE = register("block.deepslate.place");
    public static final SoundEvent COPPER_DOOR_CLOSE = register("block.copper_door.close");
    public static final SoundEvent COPPER_DOOR_OPEN = register("block.copper_door.open");
    public static final SoundEvent COPPER_TRAPDOOR_CLOSE = register("block.copper_trapdoor.close");
    public static final SoundEvent COPPER_TRAPDOOR_OPEN = register("block.copper_trapdoor.open");
    public static final SoundEvent WOODEN_DOOR_CLOSE = register("block.wooden_door.close");
    public static final SoundEvent WOODEN_DOOR_OPEN = register("block.wooden_door.open");
    public static final SoundEvent WOODEN_TRAPDOOR_CLOSE = register("block.wooden_trapdoor.close");
    public static final SoundEvent WOODEN_TRAPDOOR_OPEN = register("block.wooden_trapdoor.open");
    public static final SoundEvent FENCE_GATE_CLOSE = register("block.fence_gate.close");
    public static final SoundEvent FENCE_GATE_OPEN = register("block.fence_gate.open");

    private SoundEvents() {
    }

    /**
     * Unlike Minecraft, which registers each sound in the built-in sound event registry, this only
     * builds the SoundEvent, and nothing is registered.
     */
    private static SoundEvent register(String name) {
        return new SoundEvent(Identifier.withDefaultNamespace(name));
    }

    /**
     * The holder is a direct one wrapping the value, where Minecraft's holder constants are
     * references into the sound event registry.
     */
    private static Holder<SoundEvent> holder(String name) {
        return Holder.direct(register(name));
    }
}
