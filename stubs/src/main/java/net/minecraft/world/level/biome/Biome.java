// Stand-in for the host (Minecraft): net.minecraft.world.level.biome.Biome, a data-driven biome (nothing in it is read here yet).
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;

public class Biome {
    /**
     * A registered biome by its id. Encoding writes the id; decoding needs the server's biome
     * registry, which no codec context carries yet (reading dimension files is still to come).
     */
    public static final Codec<Holder<Biome>> CODEC = Codec.STRING.comapFlatMap(
            id -> DataResult.error(() -> "Biome " + id + ": decoding a biome needs the server's registries"),
            holder -> holder.unwrapKey().map(key -> key.identifier().toString())
                    .orElseThrow(() -> new IllegalStateException("An unregistered biome has no id")));
}
