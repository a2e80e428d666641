// Stand-in for the host (Minecraft): net.minecraft.client.Options, the client's settings and key bindings.
package net.minecraft.client;

import java.util.List;

import org.jspecify.annotations.Nullable;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("forward");
    public final KeyMapping keyLeft = new KeyMapping("left");
    public final KeyMapping keyDown = new KeyMapping("back");
    public final KeyMapping keyRight = new KeyMapping("right");
    public final KeyMapping keyJump = new KeyMapping("jump");
    public final KeyMapping keyShift = new KeyMapping("sneak");
    public final KeyMapping keySprint = new KeyMapping("sprint");
    public final KeyMapping keyInventory = new KeyMapping("inventory");
    public final KeyMapping keyDrop = new KeyMapping("drop");
    public final KeyMapping keyAttack = new KeyMapping("attack");
    public final KeyMapping keyUse = new KeyMapping("use");
    /** Every binding, for finding one by name. */
    public final List<KeyMapping> keyMappings = List.of(keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift,
            keySprint, keyInventory, keyDrop, keyAttack, keyUse);
    /**
     * Both options stay true and cannot change here, since this stub's OptionInstance has no
     * setter; in Minecraft they follow the player's video settings.
     */
    private final OptionInstance<Boolean> ambientOcclusion = new OptionInstance<>(true);
    private final OptionInstance<Boolean> cutoutLeaves = new OptionInstance<>(true);

    public OptionInstance<Boolean> ambientOcclusion() {
        return ambientOcclusion;
    }

    public OptionInstance<Boolean> cutoutLeaves() {
        return cutoutLeaves;
    }

    /** Plumbing: the binding called {@code name} ("jump", "drop", ...), or null. */
    public @Nullable KeyMapping key(String name) {
        for (KeyMapping key : keyMappings) {
            if (key.getName().equals(name)) {
                return key;
            }
        }
        return null;
    }
}
