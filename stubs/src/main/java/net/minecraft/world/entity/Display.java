// Stand-in for the host (Minecraft): net.minecraft.world.entity.Display, a motionless entity that only shows something (here: text).
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Keeps billboard, text and line width as plain fields rather than synched data, and nothing
 * interpolates, unlike the host's display entities.
 */
public abstract class Display extends Entity {
    private BillboardConstraints billboardConstraints = BillboardConstraints.FIXED;

    protected Display(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setBillboardConstraints(BillboardConstraints constraints) {
        this.billboardConstraints = constraints;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Saves the upper-case enum name, where the host writes lower-case names such as fixed.
        output.putString("billboard", billboardConstraints.name());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        try {
            billboardConstraints = BillboardConstraints.valueOf(input.getStringOr("billboard", "FIXED"));
        } catch (IllegalArgumentException e) {
            billboardConstraints = BillboardConstraints.FIXED;
        }
    }

    /** How the display turns towards the viewer. */
    public enum BillboardConstraints {
        /**
         * Lacks VERTICAL and HORIZONTAL, which the host has.
         */
        FIXED,
        CENTER
    }

    public static class TextDisplay extends Display {
        private Component text = Component.empty();
        private int lineWidth = 200;

        public TextDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        public void setText(Component text) {
            this.text = text;
        }

        public void setLineWidth(int lineWidth) {
            this.lineWidth = lineWidth;
        }

        /** The text itself is not saved by the stand-in (only its plain string, for reading back). */
        @Override
        protected void addAdditionalSaveData(ValueOutput output) {
            super.addAdditionalSaveData(output);
            output.putInt("line_width", lineWidth);
            output.putString("text", text.getString());
        }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
            super.readAdditionalSaveData(input);
            lineWidth = input.getIntOr("line_width", 200);
            text = Component.literal(input.getStringOr("text", ""));
        }
    }
}
