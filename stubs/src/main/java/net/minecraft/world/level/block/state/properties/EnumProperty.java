// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.properties.EnumProperty, a block-state property over some constants of an enum.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

public final class EnumProperty<T extends Enum<T>> extends Property<T> {
    private final List<T> values;

    private EnumProperty(String name, Class<T> clazz, List<T> values) {
        super(name, clazz);
        this.values = List.copyOf(values);
    }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> clazz, T... values) {
        return new EnumProperty<>(name, clazz, Arrays.asList(values));
    }

    @Override
    public List<T> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(T value) {
        // Lowercases the constant name, where Minecraft uses the enum's getSerializedName, so a
        // constant serialized differently gets another string here.
        return value.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public Optional<T> getValue(String name) {
        for (T value : values) {
            if (getName(value).equals(name)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}
