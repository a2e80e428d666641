// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.networking.v1.PacketSender, what a join listener may send replies through.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface PacketSender {
    void sendPacket(CustomPacketPayload payload);
}
