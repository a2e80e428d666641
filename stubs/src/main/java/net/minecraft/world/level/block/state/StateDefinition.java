// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.StateDefinition, every state a block can take, built from its properties.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

public final class StateDefinition<O, S extends StateHolder<O, S>> {
    /** Makes one state of {@code owner} with the given values. */
    public interface Factory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values);
    }

    private final Map<String, Property<?>> propertiesByName;
    private final List<S> states;

    private StateDefinition(O owner, Map<String, Property<?>> propertiesByName, Factory<O, S> factory) {
        // Properties keep the order they were added, while Minecraft sorts them by name, so
        // getProperties, the saved Properties map and the order of getPossibleStates can differ.
        this.propertiesByName = Collections.unmodifiableMap(propertiesByName);
        // Every combination of values, the first value of each property first.
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (Property<?> property : propertiesByName.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> partial : combinations) {
                for (Comparable<?> value : property.getPossibleValues()) {
                    Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>(partial);
                    values.put(property, value);
                    next.add(values);
                }
            }
            combinations = next;
        }
        List<S> all = new ArrayList<>(combinations.size());
        Map<Map<Property<?>, Comparable<?>>, S> byValues = new HashMap<>();
        for (Map<Property<?>, Comparable<?>> values : combinations) {
            S state = factory.create(owner, values);
            all.add(state);
            byValues.put(values, state);
        }
        for (S state : all) {
            state.populateNeighbours(byValues);
        }
        this.states = Collections.unmodifiableList(all);
    }

    public S any() {
        return states.get(0);
    }

    public List<S> getPossibleStates() {
        return states;
    }

    public Collection<Property<?>> getProperties() {
        return propertiesByName.values();
    }

    public @Nullable Property<?> getProperty(String name) {
        return propertiesByName.get(name);
    }

    public static class Builder<O, S extends StateHolder<O, S>> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> add(Property<?>... toAdd) {
            for (Property<?> property : toAdd) {
                // Only duplicate names are refused here; Minecraft also rejects bad property or
                // value names and properties with fewer than two values.
                if (properties.containsKey(property.getName())) {
                    throw new IllegalArgumentException(owner + " has property " + property.getName() + " twice");
                }
                properties.put(property.getName(), property);
            }
            return this;
        }

        public StateDefinition<O, S> create(Factory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
