// Stand-in for the host (Minecraft): net.minecraft.world.entity.player.Abilities, what a player's game mode lets it do.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    /** Creative building: blocks and items are not used up. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
