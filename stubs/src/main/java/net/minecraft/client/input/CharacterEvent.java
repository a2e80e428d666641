// Stand-in for the host (Minecraft): net.minecraft.client.input.CharacterEvent, a character typed while a screen is open.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
