// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.attributes.AttributeInstance, an entity's base value and modifiers for one attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    /** Told of each change (the entity's attribute map, which sends the synced ones to the clients). */
    private final Consumer<AttributeInstance> onDirty;
    private double baseValue;
    private final Map<Identifier, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        if (baseValue != this.baseValue) {
            this.baseValue = baseValue;
            onDirty.accept(this);
        }
    }

    public @Nullable AttributeModifier getModifier(Identifier id) {
        return modifiers.get(id);
    }

    /** The base value and modifiers of {@code other}, in place of this one's. */
    public void replaceFrom(AttributeInstance other) {
        baseValue = other.baseValue;
        modifiers.clear();
        modifiers.putAll(other.modifiers);
        onDirty.accept(this);
    }

    /** Not saved with the entity. */
    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onDirty.accept(this);
    }

    public boolean removeModifier(Identifier id) {
        if (modifiers.remove(id) == null) {
            return false;
        }
        onDirty.accept(this);
        return true;
    }

    /**
     * Base plus every ADD_VALUE; that sum plus each ADD_MULTIPLIED_BASE times it; the result times
     * (1 + amount) for each ADD_MULTIPLIED_TOTAL; clamped to the attribute's range.
     */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_VALUE) {
                base += m.amount();
            }
        }
        double value = base;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) {
                value += base * m.amount();
            }
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) {
                value *= 1.0 + m.amount();
            }
        }
        return attribute.sanitizeValue(value);
    }
}
