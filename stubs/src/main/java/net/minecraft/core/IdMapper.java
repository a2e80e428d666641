// Stand-in for the host (Minecraft): net.minecraft.core.IdMapper, numbers values in the order they are added.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IdMapper<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public synchronized void add(T value) {
        if (ids.containsKey(value)) return;
        ids.put(value, values.size());
        values.add(value);
    }

    /** The value's number, or -1 when it was never added. */
    public synchronized int getId(T value) {
        Integer id = ids.get(value);
        return id == null ? -1 : id;
    }

    public synchronized T byId(int id) {
        return id >= 0 && id < values.size() ? values.get(id) : null;
    }
}
