// Stand-in for the host (Minecraft): net.minecraft.network.protocol.game.ClientGamePacketListener, the client side of play packets.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
