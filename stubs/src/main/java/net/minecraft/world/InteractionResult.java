// Stand-in for the host (Minecraft): net.minecraft.world.InteractionResult, the outcome of a use or interaction.
package net.minecraft.world;

public sealed interface InteractionResult {
    Success SUCCESS = new Success();
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    /** Whether the interaction used the action up (no further handler runs). */
    default boolean consumesAction() {
        return false;
    }

    record Success() implements InteractionResult {
        @Override
        public boolean consumesAction() {
            return true;
        }
    }

    record Fail() implements InteractionResult {
    }

    record Pass() implements InteractionResult {
    }

    record TryEmptyHandInteraction() implements InteractionResult {
    }
}
