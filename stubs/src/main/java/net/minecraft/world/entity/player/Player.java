// Stand-in for the host (Minecraft): net.minecraft.world.entity.player.Player, a player with inventory, abilities, open menu and received messages.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory;
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    /** The player's own inventory menu, always open. */
    public final InventoryMenu inventoryMenu;
    /** The menu open besides the player's own inventory; null when none is. */
    public @Nullable AbstractContainerMenu containerMenu;
    private final List<Component> systemMessages = new ArrayList<>();
    private final List<Component> overlayMessages = new ArrayList<>();

    protected Player(Level level, String name, UUID uuid) {
        super(EntityTypes.PLAYER, level);
        this.name = name;
        setUUID(uuid);
        this.inventory = new Inventory(this, equipment);
        this.inventoryMenu = new InventoryMenu(inventory);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.BLOCK_INTERACTION_RANGE);
    }

    public abstract boolean isCreative();

    @Override
    public abstract boolean isSpectator();

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    // -- Messages (kept so tests can read what the player was told) ----------------------------

    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    /** The action-bar message above the hotbar. */
    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            sendOverlayMessage(message);
        } else {
            sendSystemMessage(message);
        }
    }

    /** Stand-in plumbing: every chat message this player was sent, oldest first. */
    public List<Component> systemMessages() {
        return systemMessages;
    }

    /** Stand-in plumbing: every action-bar message this player was sent, oldest first. */
    public List<Component> overlayMessages() {
        return overlayMessages;
    }

    // -- Reach and use --------------------------------------------------------------------------

    public double blockInteractionRange() {
        return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
    }

    /** Whether the block's cube is within reach (plus {@code extra}) of the eyes. */
    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        double reach = blockInteractionRange() + extra;
        return new AABB(pos).distanceToSqr(getEyePosition()) < reach * reach;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /** Whether breaking {@code state} gets its drops: it asks for no tool, or the held item is the correct one. */
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelectedItem().isCorrectToolForDrops(state);
    }

    /** Right-clicks {@code entity} at {@code location} (relative to the entity) with {@code hand}. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        if (isSpectator()) {
            return InteractionResult.PASS;
        }
        return entity.interact(this, hand, location);
    }

    /** A melee hit on {@code target} for the ATTACK_DAMAGE attribute. */
    public void attack(Entity target) {
        if (level() instanceof ServerLevel server && !isSpectator()) {
            target.hurtServer(server, damageSources().playerAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    // -- Saving ---------------------------------------------------------------------------------

    /** The inventory (hotbar, main, worn and offhand slots) and the selected slot go with the player. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        ValueOutput.ValueOutputList slots = output.childrenList("Inventory");
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) {
                ValueOutput slot = slots.addChild();
                slot.putInt("Slot", i);
                slot.store("Item", ItemStack.CODEC, stack);
            }
        }
        output.putInt("SelectedItemSlot", inventory.getSelectedSlot());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        for (ValueInput slot : input.childrenListOrEmpty("Inventory")) {
            slot.read("Item", ItemStack.CODEC).ifPresent(stack -> inventory.setItem(slot.getIntOr("Slot", -1), stack));
        }
        inventory.setSelectedSlot(Math.floorMod(input.getIntOr("SelectedItemSlot", 0), 9));
    }

    /** Opens the menu from {@code provider}; the id of the opened menu, or empty. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    /** Opens the GUI of the held {@code stack} (a written book's pages) for this player. */
    public void openItemGui(ItemStack stack, InteractionHand hand) {
    }

    public void closeContainer() {
        if (containerMenu != null) {
            AbstractContainerMenu menu = containerMenu;
            containerMenu = null;
            menu.removed(this);
        }
    }

    /** Throws {@code stack} out in front of the player as an item entity added to the level. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        item.setDeltaMovement(getLookAngle().scale(0.3).add(0.0, 0.1, 0.0));
        level().addFreshEntity(item);
        return item;
    }

    // -- Equipment: the main hand is the selected hotbar slot -----------------------------------

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) {
            inventory.setSelectedItem(stack);
        } else {
            super.setItemSlot(slot, stack);
        }
    }

    // -- Damage and life ------------------------------------------------------------------------

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return super.isInvulnerableTo(level, source) || abilities.invulnerable;
    }

    /** A dead player stays (as the host's would until it respawns). */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    protected double getDefaultGravity() {
        return abilities.flying ? 0.0 : super.getDefaultGravity();
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override
    public void aiStep() {
        setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        inventory.tick();
        super.aiStep();
    }

    /** A rider whose sneak key is held (on the server, as its client last sent it) gets off, then ticks. */
    @Override
    public void rideTick() {
        if (!level().isClientSide() && isShiftKeyDown()) {
            stopRiding();
        }
        super.rideTick();
    }
}
