// Stand-in for the host (Fabric Loader): the loader itself, which reads the mods' fabric.mod.json and calls their entry points.
package net.fabricmc.loader.impl;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.impl.launch.MixinAgent;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private List<ModDescriptor> mods;
    /** Entry point objects by class name: one per class, whichever kinds name it. */
    private final Map<String, Object> instances = new HashMap<>();
    private boolean mainDone;
    private boolean clientDone;

    private FabricLoaderImpl() {}

    public synchronized List<ModDescriptor> mods() {
        if (mods == null) mods = ModDescriptor.onClassPath();
        return mods;
    }

    @Override
    public synchronized <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (ModDescriptor mod : mods()) {
            for (String className : mod.entrypoints().getOrDefault(key, List.of())) {
                out.add(type.cast(instances.computeIfAbsent(className, FabricLoaderImpl::instantiate)));
            }
        }
        return out;
    }

    /** Calls every "main" entry point's onInitialize, once. */
    public synchronized void initializeMain() {
        if (mainDone) return;
        requireMixins();
        mainDone = true;
        for (ModInitializer initializer : getEntrypoints("main", ModInitializer.class)) initializer.onInitialize();
    }

    /** Calls every "client" entry point's onInitializeClient, once (after the main ones). */
    public synchronized void initializeClient() {
        initializeMain();
        if (clientDone) return;
        clientDone = true;
        for (ClientModInitializer initializer : getEntrypoints("client", ClientModInitializer.class)) {
            initializer.onInitializeClient();
        }
    }

    /** Without the agent the mods would run with none of their mixins applied. */
    private static void requireMixins() {
        if (!MixinAgent.isActive()) {
            throw new IllegalStateException("mixins are not applied: start the JVM with -javaagent:<the stand-in's jar>");
        }
    }

    private static Object instantiate(String className) {
        try {
            return Class.forName(className, true, FabricLoaderImpl.class.getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("entry point " + className, e);
        }
    }
}
