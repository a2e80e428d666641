// Stand-in for the host (Minecraft): net.minecraft.world.level.ScheduledTickAccess, handed to Block.updateShape (nothing is scheduled here).
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}
