// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.attributes.Attribute, a named value with a default and a range.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min;
    private final double max;
    private boolean syncable;

    public Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public double getDefaultValue() {
        return defaultValue;
    }

    /** Whether the clients' copies of an entity are sent its value. */
    public Attribute setSyncable(boolean syncable) {
        this.syncable = syncable;
        return this;
    }

    public boolean isClientSyncable() {
        return syncable;
    }

    /** Clamps a computed value into the attribute's range. */
    public double sanitizeValue(double value) {
        return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value));
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
