// Stand-in for the host (Minecraft): net.minecraft.sounds.SoundEvent, a named sound (sounds are never played here).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
}
