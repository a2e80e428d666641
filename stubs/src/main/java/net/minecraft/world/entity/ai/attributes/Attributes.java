// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.attributes.Attributes, the vanilla attributes the mod and the stand-in use.
package net.minecraft.world.entity.ai.attributes;

/**
 * These are bare Attribute objects, unlike vanilla Minecraft, where each constant is a
 * Holder<Attribute> taken from the attribute registry.
 */
public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("attribute.name.max_health", 20.0, 1.0, 1024.0).setSyncable(true);
    public static final Attribute MOVEMENT_SPEED = new Attribute("attribute.name.movement_speed", 0.7, 0.0, 1024.0).setSyncable(true);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attribute.name.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute FOLLOW_RANGE = new Attribute("attribute.name.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute SCALE = new Attribute("attribute.name.scale", 1.0, 0.0625, 16.0).setSyncable(true);
    public static final Attribute GRAVITY = new Attribute("attribute.name.gravity", 0.08, -1.0, 1.0).setSyncable(true);
    public static final Attribute FALL_DAMAGE_MULTIPLIER = new Attribute("attribute.name.fall_damage_multiplier", 1.0, 0.0, 100.0).setSyncable(true);
    public static final Attribute SAFE_FALL_DISTANCE = new Attribute("attribute.name.safe_fall_distance", 3.0, -1024.0, 1024.0).setSyncable(true);
    public static final Attribute BLOCK_INTERACTION_RANGE = new Attribute("attribute.name.block_interaction_range", 4.5, 0.0, 64.0).setSyncable(true);

    private Attributes() {
    }
}
