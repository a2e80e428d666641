// Stand-in for the host (Minecraft): net.minecraft.world.level.StructureManager, handed to chunk generators (no structures here).
package net.minecraft.world.level;

public class StructureManager {
}
