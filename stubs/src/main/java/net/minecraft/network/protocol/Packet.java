// Stand-in for the host (Minecraft): net.minecraft.network.protocol.Packet, a packet for listeners of type T.
package net.minecraft.network.protocol;

/** Packets stay in process here; the type parameter only says which side receives them. */
public interface Packet<T> {
}
