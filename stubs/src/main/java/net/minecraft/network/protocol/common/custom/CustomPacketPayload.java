// Stand-in for the host (Minecraft): net.minecraft.network.protocol.common.custom.CustomPacketPayload, a mod's packet.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    /** Names a payload kind; receivers and stream codecs are registered by it. */
    record Type<T extends CustomPacketPayload>(Identifier id) {
    }
}
