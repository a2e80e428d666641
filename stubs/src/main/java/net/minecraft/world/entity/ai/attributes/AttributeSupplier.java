// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.attributes.AttributeSupplier, the default attributes of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class AttributeSupplier {
    private final Map<Attribute, Double> defaults;

    private AttributeSupplier(Map<Attribute, Double> defaults) {
        this.defaults = Map.copyOf(defaults);
    }

    public static Builder builder() {
        return new Builder();
    }

    public Set<Attribute> attributes() {
        return defaults.keySet();
    }

    /** A fresh instance with this supplier's base value, or null if the type has no such attribute. */
    public AttributeInstance createInstance(Consumer<AttributeInstance> onDirty, Attribute attribute) {
        Double base = defaults.get(attribute);
        if (base == null) {
            return null;
        }
        AttributeInstance instance = new AttributeInstance(attribute, onDirty);
        instance.setBaseValue(base);
        return instance;
    }

    public static class Builder {
        private final Map<Attribute, Double> defaults = new LinkedHashMap<>();

        public Builder add(Attribute attribute) {
            return add(attribute, attribute.getDefaultValue());
        }

        public Builder add(Attribute attribute, double base) {
            defaults.put(attribute, base);
            return this;
        }

        public AttributeSupplier build() {
            return new AttributeSupplier(defaults);
        }
    }
}
