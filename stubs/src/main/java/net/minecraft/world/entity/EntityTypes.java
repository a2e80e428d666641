// Stand-in for the host (Minecraft): net.minecraft.world.entity.EntityTypes, the vanilla entity types the mod and the stand-in use.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Registers only the player, item and text display types, unlike the game's full set, and puts the
 * player's default attributes into DefaultAttributes here instead of that class's fixed table.
 */
public final class EntityTypes {
    /** Players are never made by their type (null factory). */
    public static final EntityType<Player> PLAYER = register("player",
            EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC)
                    .sized(0.6F, 1.8F).eyeHeight(1.62F).noSummon().clientTrackingRange(32).updateInterval(2));
    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC)
                    .sized(0.25F, 0.25F).clientTrackingRange(6).updateInterval(20));
    public static final EntityType<Display.TextDisplay> TEXT_DISPLAY = register("text_display",
            EntityType.Builder.<Display.TextDisplay>of(Display.TextDisplay::new, MobCategory.MISC)
                    .sized(0.0F, 0.0F).clientTrackingRange(10).updateInterval(1));

    static {
        DefaultAttributes.put(PLAYER, Player.createAttributes().build());
    }

    private EntityTypes() {
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
