// Stand-in for the host (Minecraft): net.minecraft.sounds.SoundSource, the volume category of a sound.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
