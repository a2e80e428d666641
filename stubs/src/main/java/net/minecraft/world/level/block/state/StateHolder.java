// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.StateHolder, an immutable set of property values with a table of its neighbour states.
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

/**
 * Only getting and setting property values exist in this stub; Minecraft's StateHolder also has
 * cycle, trySetValue and getOptionalValue.
 */
public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    /** For each property and value, the state that differs from this one only there; filled by StateDefinition. */
    private Map<Property<?>, Map<Comparable<?>, S>> neighbours = Map.of();

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Comparable<?> current = values.get(property);
        if (current == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (current.equals(value)) {
            return self();
        }
        S neighbour = neighbours.get(property).get(value);
        if (neighbour == null) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        return neighbour;
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    void populateNeighbours(Map<Map<Property<?>, Comparable<?>>, S> statesByValues) {
        Map<Property<?>, Map<Comparable<?>, S>> table = new HashMap<>();
        for (Property<?> property : values.keySet()) {
            Map<Comparable<?>, S> byValue = new HashMap<>();
            for (Comparable<?> value : property.getPossibleValues()) {
                Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
                changed.put(property, value);
                byValue.put(value, statesByValues.get(changed));
            }
            table.put(property, byValue);
        }
        this.neighbours = table;
    }

    @Override
    public String toString() {
        String base = String.valueOf(owner);
        if (values.isEmpty()) {
            return base;
        }
        return base + values.entrySet().stream()
                .map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
                .collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
