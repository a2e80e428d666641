// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.Goal, one behaviour of a mob, run by a GoalSelector.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private final EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public boolean isInterruptable() {
        return true;
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }

    public void setFlags(EnumSet<Flag> flags) {
        this.flags.clear();
        this.flags.addAll(flags);
    }

    public EnumSet<Flag> getFlags() {
        return flags;
    }

    /** What a goal takes hold of; two running goals never share one. */
    public enum Flag {
        MOVE,
        LOOK,
        JUMP,
        TARGET
    }
}
