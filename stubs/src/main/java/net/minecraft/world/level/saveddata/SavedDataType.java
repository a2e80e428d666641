// Stand-in for the host (Minecraft): net.minecraft.world.level.saveddata.SavedDataType, how one kind of SavedData is made and saved.
package net.minecraft.world.level.saveddata;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.util.datafix.DataFixTypes;

public record SavedDataType<T extends SavedData>(Identifier id, Supplier<T> constructor, Codec<T> codec,
        DataFixTypes dataFixType) {
}
