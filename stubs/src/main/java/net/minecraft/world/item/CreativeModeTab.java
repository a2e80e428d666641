// Stand-in for the host (Minecraft): net.minecraft.world.item.CreativeModeTab, a creative inventory tab (shown nowhere here).
package net.minecraft.world.item;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** No creative inventory is shown, so a tab keeps nothing of what its builder is given. */
public class CreativeModeTab {
    protected CreativeModeTab(Builder builder) {
    }

    /** What a tab's generator may look at; the stand-in has no enabled-feature or op checks. */
    public static final class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        public Builder title(Component title) {
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator displayItems) {
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
