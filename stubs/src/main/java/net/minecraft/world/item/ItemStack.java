// Stand-in for the host (Minecraft): net.minecraft.world.item.ItemStack, an item with a count, damage and data components.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private static final Codec<Item> ITEM_CODEC = Codec.STRING.comapFlatMap(ItemStack::itemNamed,
            item -> String.valueOf(BuiltInRegistries.ITEM.getKey(item)));
    private static final Codec<Map<DataComponentType<?>, Object>> COMPONENTS_CODEC = new ComponentsCodec();

    /** The fields of a non-empty stack: id, count (default 1), damage (default 0), components {type id: value}. */
    public static final MapCodec<ItemStack> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            ITEM_CODEC.fieldOf("id").forGetter(ItemStack::getItem),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemStack::getCount),
            Codec.INT.optionalFieldOf("damage", 0).forGetter(ItemStack::getDamageValue),
            COMPONENTS_CODEC.optionalFieldOf("components", Map.of()).forGetter(stack -> stack.components))
            .apply(i, ItemStack::new));
    public static final Codec<ItemStack> CODEC = MAP_CODEC.codec();

    private final @Nullable Item item;
    private int count;
    /**
     * Damage is a plain field in this stub and is saved as its own "damage" field. The host keeps
     * damage as a data component inside the components.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(@Nullable ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    private ItemStack(Item item, int count, int damage, Map<DataComponentType<?>, Object> components) {
        this(item, count);
        this.damage = damage;
        this.components.putAll(components);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(@Nullable Item item) {
        return getItem() == item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to {@code amount} off this stack into a new one. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** Uses up {@code amount}, unless the user is a player in creative. */
    public void consume(int amount, @Nullable LivingEntity user) {
        if (!(user instanceof Player player) || !player.getAbilities().instabuild) {
            shrink(amount);
        }
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.components.putAll(components);
        return copy;
    }

    /** A written book is named by its title; other stacks by their item. */
    public Component getHoverName() {
        // This stub does not look at a custom name component. In the host, a name the stack was
        // given shows before the item's own name.
        WrittenBookContent book = get(DataComponents.WRITTEN_BOOK_CONTENT);
        if (book != null && !book.title().raw().isBlank()) return Component.literal(book.title().raw());
        return Component.translatable(getItem().getDescriptionId());
    }

    /** The tooltip: the name, then the lines the item adds. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // In this stub, the tooltip has only the name and the item's own lines. The host also adds
        // lines from components such as enchantments and attribute modifiers.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        return lines;
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && !isDamaged();
    }

    // ---- damage ----

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        this.damage = Math.max(0, Math.min(damage, getMaxDamage()));
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    /** Wears the stack by {@code amount}; it breaks (one is used up) when the damage reaches the maximum. */
    public void hurtAndBreak(int amount, LivingEntity user, InteractionHand hand) {
        // In this stub, no enchantment such as Unbreaking lessens the wear. Damage also goes back
        // to zero after the break, where the host leaves it at the maximum.
        if (!isDamageableItem() || user instanceof Player player && player.getAbilities().instabuild) return;
        int next = damage + amount;
        if (next >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        } else {
            setDamageValue(next);
        }
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(this, state);
    }

    // ---- data components ----

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        // In this stub, only components set on this stack are found. The host's stack also gives
        // back its item's default components, so a type the item has by default can be null here
        // but not there.
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets (or with null removes) a component; returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    // ---- use ----

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    // ---- ticking ----

    /** Runs the item's inventoryTick for a stack carried by {@code entity}, on the server only. */
    public void inventoryTick(Level level, Entity entity, @Nullable EquipmentSlot slot) {
        if (!isEmpty() && level instanceof ServerLevel serverLevel) {
            getItem().inventoryTick(this, serverLevel, entity, slot);
        }
    }

    // ---- comparison ----

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    /** Same item, damage and components; counts may differ. */
    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.isEmpty()) return true;
        return a.damage == b.damage && a.components.equals(b.components);
    }

    /** Same item, count, damage and components. */
    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    private static DataResult<Item> itemNamed(String name) {
        Identifier id;
        try {
            id = Identifier.parse(name);
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Bad item id " + name);
        }
        Item item = BuiltInRegistries.ITEM.getValue(id);
        if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown or empty item " + name);
        return DataResult.success(item);
    }

    /** Components by their registered id; types without a codec are not saved, unknown ids are skipped. */
    private static final class ComponentsCodec implements Codec<Map<DataComponentType<?>, Object>> {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<DataComponentType<?>, Object> input) {
            Map<String, T> out = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> e : input.entrySet()) {
                DataResult<T> value = encodeOne(ops, e.getKey(), e.getValue());
                if (value == null) continue;
                if (value.isError()) return DataResult.error(() -> value.errorMessage().get());
                out.put(String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey())), value.getOrThrow());
            }
            return DataResult.success(ops.createMap(out));
        }

        @SuppressWarnings("unchecked")
        private static <T, V> @Nullable DataResult<T> encodeOne(DynamicOps<T> ops, DataComponentType<V> type, Object value) {
            Codec<V> codec = type.codec();
            return codec == null ? null : codec.encodeStart(ops, (V) value);
        }

        @Override
        public <T> DataResult<Map<DataComponentType<?>, Object>> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(entries -> {
                // Touching a constant registers every DataComponents type, so the ids below resolve.
                DataComponentType<?> loaded = DataComponents.CUSTOM_DATA;
                Map<DataComponentType<?>, Object> out = new HashMap<>();
                for (Map.Entry<String, T> e : entries.entrySet()) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(e.getKey()));
                    // This stub drops an unknown component id and keeps going. The host's codec
                    // fails on an id that is not registered.
                    if (type == null || type.codec() == null) continue;
                    DataResult<?> value = type.codec().parse(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> e.getKey() + ": " + value.errorMessage().get());
                    out.put(type, value.getOrThrow());
                }
                return DataResult.success(out);
            });
        }
    }
}
