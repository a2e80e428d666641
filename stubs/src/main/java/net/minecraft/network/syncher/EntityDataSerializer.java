// Stand-in for the host (Minecraft): net.minecraft.network.syncher.EntityDataSerializer, one kind of synced value.
package net.minecraft.network.syncher;

import java.util.function.UnaryOperator;

/** Values stay in process here, so a serializer only copies mutable values (a client's copy must not share them). */
public final class EntityDataSerializer<T> {
    private final String name;
    private final UnaryOperator<T> copier;

    EntityDataSerializer(String name, UnaryOperator<T> copier) {
        this.name = name;
        this.copier = copier;
    }

    public T copy(T value) {
        return copier.apply(value);
    }

    public EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }

    @Override
    public String toString() {
        return name;
    }
}
