// Stand-in for the host (Minecraft): net.minecraft.client.input.MouseButtonInfo, which mouse button (0 left, 1 right) with which modifier keys.
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
