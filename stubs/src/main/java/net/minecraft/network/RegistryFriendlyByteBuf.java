// Stand-in for the host (Minecraft): net.minecraft.network.RegistryFriendlyByteBuf, the buffer play payloads are written to.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

import net.minecraft.core.RegistryAccess;

/** Delegates every ByteBuf operation to the wrapped buffer; no payload codec here reads the registries. */
public class RegistryFriendlyByteBuf extends WrappedByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}
