// Stand-in for the host (Fabric Loader): net.fabricmc.loader.api.FabricLoader, the loader's entry points by kind.
package net.fabricmc.loader.api;

import java.util.List;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    /** One instance of each class that the mods name under {@code key} in fabric.mod.json, in order. */
    <T> List<T> getEntrypoints(String key, Class<T> type);
}
