// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.GoalSelector, starts, ticks and stops a mob's goals by priority and flags.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    /**
     * Stops the goals that can't go on, starts each goal whose flags are free (or held by a goal
     * it may replace) and that can be used, then ticks the running ones.
     */
    public void tick() {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning() && !wrapped.getGoal().canContinueToUse()) {
                wrapped.stop();
            }
        }
        lockedFlags.entrySet().removeIf(entry -> !entry.getValue().isRunning());
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning() || !flagsFreeFor(wrapped) || !wrapped.getGoal().canUse()) {
                continue;
            }
            for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
                WrappedGoal holder = lockedFlags.put(flag, wrapped);
                if (holder != null) {
                    holder.stop();
                }
            }
            wrapped.start();
        }
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning()) {
                wrapped.getGoal().tick();
            }
        }
    }

    private boolean flagsFreeFor(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getGoal().getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(wrapped)) {
                return false;
            }
        }
        return true;
    }
}
