// Stand-in for the host (Minecraft): net.minecraft.network.syncher.SynchedEntityData, an entity's synced values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/** Values by accessor id; set notifies the holder when the value changes. */
public class SynchedEntityData {
    /** Per class: the last id handed out. A subclass's ids follow its nearest superclass's. */
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final Object[] values;

    private SynchedEntityData(SyncedDataHolder holder, Object[] values) {
        this.holder = holder;
        this.values = values;
    }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz,
            EntityDataSerializer<T> serializer) {
        int id;
        if (LAST_ID.containsKey(clazz)) {
            id = LAST_ID.get(clazz) + 1;
        } else {
            id = 0;
            for (Class<?> c = clazz.getSuperclass(); c != null; c = c.getSuperclass()) {
                if (LAST_ID.containsKey(c)) {
                    id = LAST_ID.get(c) + 1;
                    break;
                }
            }
        }
        LAST_ID.put(clazz, id);
        return serializer.createAccessor(id);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (accessor.id() >= values.length || values[accessor.id()] == null) {
            throw new IllegalArgumentException("Unknown synced data id " + accessor.id() + " for " + holder);
        }
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        set(accessor, value, false);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value, boolean force) {
        T old = get(accessor);
        if (force || !Objects.equals(old, value)) {
            values[accessor.id()] = accessor.serializer().copy(value);
            holder.onSyncedDataUpdated(accessor);
        }
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, Object> values = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate synced data id " + accessor.id());
            }
            values.put(accessor.id(), accessor.serializer().copy(value));
            return this;
        }

        public SynchedEntityData build() {
            int size = values.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            Object[] array = new Object[size];
            values.forEach((id, v) -> array[id] = v);
            return new SynchedEntityData(holder, array);
        }
    }
}
