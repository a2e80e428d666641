// Stand-in for the host (Minecraft): net.minecraft.world.item.ItemStackTemplate, an immutable recipe for making a stack.
package net.minecraft.world.item;

public record ItemStackTemplate(Item item, int count) {
    public ItemStackTemplate(Item item) {
        this(item, 1);
    }

    public ItemStack create() {
        return new ItemStack(item, count);
    }
}
