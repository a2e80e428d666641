// Stand-in for the host (Minecraft): net.minecraft.world.damagesource.DamageType, a kind of damage (an entry of the data-driven damage type registry).
package net.minecraft.world.damagesource;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record DamageType(String msgId, float exhaustion) {
    /** A damage_type data file; "scaling", "effects" and "death_message_type" are not read. */
    public static final Codec<DamageType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("message_id").forGetter(DamageType::msgId),
            Codec.FLOAT.fieldOf("exhaustion").forGetter(DamageType::exhaustion)
    ).apply(i, DamageType::new));
}
