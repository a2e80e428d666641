// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.attributes.AttributeMap, the attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

public class AttributeMap {
    private final AttributeSupplier supplier;
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();
    /** The synced attributes changed since the entity's tracker last sent them. */
    private final Set<AttributeInstance> attributesToSync = new HashSet<>();

    public AttributeMap(AttributeSupplier supplier) {
        this.supplier = supplier;
    }

    /** Null when the entity's type has no such attribute. */
    public @Nullable AttributeInstance getInstance(Attribute attribute) {
        return instances.computeIfAbsent(attribute, a -> supplier.createInstance(this::onAttributeModified, a));
    }

    private void onAttributeModified(AttributeInstance instance) {
        if (instance.getAttribute().isClientSyncable()) {
            attributesToSync.add(instance);
        }
    }

    /** The synced attributes changed since this set was last cleared (the tracker clears it once sent). */
    public Set<AttributeInstance> getAttributesToSync() {
        return attributesToSync;
    }

    /** The synced attributes, for a client making its copy of the entity. */
    public Collection<AttributeInstance> getSyncableAttributes() {
        return instances.values().stream().filter(instance -> instance.getAttribute().isClientSyncable()).toList();
    }

    public double getValue(Attribute attribute) {
        AttributeInstance instance = getInstance(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return instance.getValue();
    }

    /** Plumbing: takes every attribute's base value and modifiers from {@code other} (a client's copy of its player). */
    public void assignAllValues(AttributeMap other) {
        other.instances.forEach((attribute, instance) -> {
            AttributeInstance mine = getInstance(attribute);
            if (instance != null && mine != null) {
                mine.replaceFrom(instance);
            }
        });
    }

    /** Writes the base value of each of the type's attributes (modifiers are transient). */
    public void save(ValueOutput output) {
        for (Attribute attribute : supplier.attributes()) {
            output.putDouble(attribute.getDescriptionId(), getInstance(attribute).getBaseValue());
        }
    }

    public void load(ValueInput input) {
        for (Attribute attribute : supplier.attributes()) {
            double base = input.getDoubleOr(attribute.getDescriptionId(), Double.NaN);
            if (!Double.isNaN(base)) {
                getInstance(attribute).setBaseValue(base);
            }
        }
    }
}
