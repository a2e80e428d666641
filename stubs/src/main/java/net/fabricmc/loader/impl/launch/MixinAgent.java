// Stand-in for the host (Fabric Loader): the Java agent that applies the mods' mixin configs as classes load.
package net.fabricmc.loader.impl.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;

import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.fabricmc.loader.impl.ModDescriptor;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/** Started with {@code -javaagent:<the stand-in's jar>}; see the jar's Premain-Class. */
public final class MixinAgent {
    /** Packages never transformed: the JDK, mixin and ASM themselves, libraries, and the loader. */
    private static final String[] EXCLUDED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/asm/", "com/google/", "net/fabricmc/loader/"};

    private static volatile boolean active;

    private MixinAgent() {}

    public static boolean isActive() {
        return active;
    }

    public static void premain(String args, Instrumentation instrumentation) {
        MixinBootstrap.init();
        // The stand-in runs client and server in one process, so client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (ModDescriptor mod : FabricLoaderImpl.INSTANCE.mods()) {
            for (String config : mod.mixinConfigs()) {
                if (built(config)) Mixins.addConfiguration(config);
                else System.err.println("[mixin WARN] " + config + " skipped: none of its classes is on the class path");
            }
        }
        StandInMixinService service = (StandInMixinService) MixinService.getService();
        service.enterDefaultPhase();
        IMixinTransformer transformer = service.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                    ProtectionDomain domain, byte[] bytes) {
                if (loader == null || className == null || redefined != null || excluded(className)) return null;
                try {
                    String name = className.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(name, name, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unchanged: stop instead.
                    System.err.println("Mixin transformation of " + className + " failed:");
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
        active = true;
    }

    /** Whether any class the config names is on the class path (a config whose package isn't built is skipped). */
    private static boolean built(String config) {
        ClassLoader loader = ClassLoader.getSystemClassLoader();
        try (InputStream in = loader.getResourceAsStream(config)) {
            if (in == null) throw new IllegalStateException("mixin config " + config + " not found");
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String prefix = json.get("package").getAsString().replace('.', '/') + "/";
            for (String list : new String[] {"mixins", "client", "server"}) {
                if (!json.has(list)) continue;
                for (JsonElement name : json.getAsJsonArray(list)) {
                    if (loader.getResource(prefix + name.getAsString().replace('.', '/') + ".class") != null) return true;
                }
            }
            return false;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static boolean excluded(String className) {
        for (String prefix : EXCLUDED) {
            if (className.startsWith(prefix)) return true;
        }
        return false;
    }
}
