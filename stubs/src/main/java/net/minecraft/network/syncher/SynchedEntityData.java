// Stand-in for the host (Minecraft): net.minecraft.network.syncher.SynchedEntityData, an entity's synced values.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Values by accessor id; set notifies the holder when the value changes and marks it to be sent to
 * the clients that have a copy of the entity.
 */
public class SynchedEntityData {
    /** Per class: the last id handed out. A subclass's ids follow its nearest superclass's. */
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder holder;
    private final EntityDataAccessor<?>[] accessors;
    private final Object[] values;
    private final boolean[] dirty;

    private SynchedEntityData(SyncedDataHolder holder, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.holder = holder;
        this.accessors = accessors;
        this.values = values;
        this.dirty = new boolean[values.length];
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
            dirty[accessor.id()] = true;
            holder.onSyncedDataUpdated(accessor);
        }
    }

    /** Plumbing: copies of the values set since the last call, which now count as sent. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> packed = new ArrayList<>();
        for (int id = 0; id < values.length; id++) {
            if (dirty[id]) {
                dirty[id] = false;
                packed.add(pack(accessors[id]));
            }
        }
        return packed;
    }

    /** Plumbing: copies of every value, for a client making its copy of the entity. */
    public List<DataValue<?>> packAll() {
        List<DataValue<?>> packed = new ArrayList<>();
        for (EntityDataAccessor<?> accessor : accessors) {
            if (accessor != null) {
                packed.add(pack(accessor));
            }
        }
        return packed;
    }

    private <T> DataValue<T> pack(EntityDataAccessor<T> accessor) {
        return new DataValue<>(accessor, accessor.serializer().copy(get(accessor)));
    }

    /** Plumbing: sets values sent by the server; the holder hears of each one, as a received update. */
    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> value : values) {
            assign(value);
        }
    }

    private <T> void assign(DataValue<T> value) {
        set(value.accessor(), value.value(), true);
    }

    /** One value on its way to a client. */
    public record DataValue<T>(EntityDataAccessor<T> accessor, T value) {
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final Map<Integer, DataValue<?>> defined = new HashMap<>();

        public Builder(SyncedDataHolder holder) {
            this.holder = holder;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (defined.containsKey(accessor.id())) {
                throw new IllegalArgumentException("Duplicate synced data id " + accessor.id());
            }
            defined.put(accessor.id(), new DataValue<>(accessor, accessor.serializer().copy(value)));
            return this;
        }

        public SynchedEntityData build() {
            int size = defined.keySet().stream().mapToInt(Integer::intValue).max().orElse(-1) + 1;
            EntityDataAccessor<?>[] accessors = new EntityDataAccessor<?>[size];
            Object[] values = new Object[size];
            defined.forEach((id, v) -> {
                accessors[id] = v.accessor();
                values[id] = v.value();
            });
            return new SynchedEntityData(holder, accessors, values);
        }
    }
}
