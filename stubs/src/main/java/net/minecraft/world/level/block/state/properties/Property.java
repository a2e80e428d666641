// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.properties.Property, a named block-state property with a fixed list of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    /** Every value the property can take, in a fixed order. */
    public abstract List<T> getPossibleValues();

    /** The value as written in block-state strings and saved data. */
    public abstract String getName(T value);

    /** The value written as {@code name}, if there is one. */
    public abstract Optional<T> getValue(String name);

    @Override
    public String toString() {
        return name;
    }
}
