// Stand-in for the host (Minecraft): net.minecraft.world.entity.projectile.ThrowableItemProjectile, a thrown projectile shown as an item stack.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class ThrowableItemProjectile extends ThrowableProjectile implements ItemSupplier {
    private ItemStack item = ItemStack.EMPTY;

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
    }

    public ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level,
            ItemStack stack) {
        super(type, owner, level);
        setItem(stack);
    }

    /**
     * Empty in this stub, unlike Minecraft, which registers a synced item stack here. The thrown
     * item lives only in a plain field, so nothing about it is synced.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected abstract Item getDefaultItem();

    /** A copy of one of the stack thrown. */
    public void setItem(ItemStack stack) {
        this.item = stack.copyWithCount(1);
    }

    /** The stack shown: the one thrown, or one of the default item. */
    @Override
    public ItemStack getItem() {
        return item.isEmpty() ? new ItemStack(getDefaultItem()) : item;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (!item.isEmpty()) {
            output.store("Item", ItemStack.CODEC, item);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
