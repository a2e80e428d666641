// Stand-in for the host (Minecraft): net.minecraft.client.OptionInstance, one settings value.
package net.minecraft.client;

public class OptionInstance<T> {
    private final T value;

    public OptionInstance(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
