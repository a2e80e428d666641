// Stand-in for the host (Minecraft): net.minecraft.network.syncher.SyncedDataHolder, what owns a SynchedEntityData.
package net.minecraft.network.syncher;

public interface SyncedDataHolder {
    /** Called after a value changed through SynchedEntityData.set. */
    void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
