// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.loot.LootTable, what a block (or other source) yields, read from data/<namespace>/loot_table/ on the class path.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClassPathResources;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jspecify.annotations.Nullable;

/**
 * Pools, each rolled {@code rolls} times, each roll yielding one of its entries picked at random. Only
 * the forms of a plain block table are read: {@code pools}, a pool's whole-number {@code rolls} and its
 * {@code entries} of type {@code minecraft:item} naming an item, whose {@code functions} may only be
 * {@code minecraft:set_count} (a whole count) under {@code minecraft:block_state_property} conditions
 * (a slab's two items when double); no other conditions or functions, no weights.
 */
public final class LootTable {
    /** Every table on the class path, read on first use (after the items are registered). */
    private static @Nullable Map<Identifier, LootTable> tables;

    private final List<Pool> pools;

    private record Pool(int rolls, List<Entry> entries) {
    }

    /** An item, its count set in turn by each function whose conditions all hold for the broken block. */
    private record Entry(Item item, List<SetCount> functions) {
    }

    private record SetCount(int count, List<Predicate<BlockState>> conditions) {
    }

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    /** Plumbing: the table {@code id} (a block's is {@code <namespace>:blocks/<path>}), or null when there is none. */
    public static @Nullable LootTable get(Identifier id) {
        if (tables == null) {
            Map<Identifier, LootTable> read = new HashMap<>();
            for (Map.Entry<Identifier, URL> file : ClassPathResources.listJson("data", "loot_table").entrySet()) {
                read.put(file.getKey(), read(file.getKey(), ClassPathResources.readJson(file.getValue()).getAsJsonObject()));
            }
            tables = read;
        }
        return tables.get(id);
    }

    private static LootTable read(Identifier id, JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        for (JsonElement pool : json.getAsJsonArray("pools")) {
            List<Entry> entries = new ArrayList<>();
            for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
                if (!Identifier.parse(entry.get("type").getAsString()).equals(Identifier.withDefaultNamespace("item")) || item == null) {
                    throw new IllegalStateException("Loot table " + id + ": not an item entry: " + entry);
                }
                List<SetCount> functions = new ArrayList<>();
                if (entry.has("functions")) {
                    for (JsonElement function : entry.getAsJsonArray("functions")) {
                        functions.add(readSetCount(id, function.getAsJsonObject()));
                    }
                }
                entries.add(new Entry(item, functions));
            }
            pools.add(new Pool(pool.getAsJsonObject().get("rolls").getAsInt(), entries));
        }
        return new LootTable(pools);
    }

    private static SetCount readSetCount(Identifier id, JsonObject function) {
        if (!Identifier.parse(function.get("function").getAsString()).equals(Identifier.withDefaultNamespace("set_count"))) {
            throw new IllegalStateException("Loot table " + id + ": not a set_count function: " + function);
        }
        List<Predicate<BlockState>> conditions = new ArrayList<>();
        if (function.has("conditions")) {
            for (JsonElement element : function.getAsJsonArray("conditions")) {
                JsonObject condition = element.getAsJsonObject();
                Block block = BuiltInRegistries.BLOCK.getValue(Identifier.parse(condition.get("block").getAsString()));
                if (!Identifier.parse(condition.get("condition").getAsString())
                        .equals(Identifier.withDefaultNamespace("block_state_property")) || block == null) {
                    throw new IllegalStateException("Loot table " + id + ": not a block_state_property condition: " + condition);
                }
                Predicate<BlockState> test = state -> state.is(block);
                for (Map.Entry<String, JsonElement> value : condition.getAsJsonObject("properties").entrySet()) {
                    Property<?> property = block.getStateDefinition().getProperty(value.getKey());
                    if (property == null) {
                        throw new IllegalStateException("Loot table " + id + ": " + block + " has no property " + value.getKey());
                    }
                    String name = value.getValue().getAsString();
                    test = test.and(state -> valueName(state, property).equals(name));
                }
                conditions.add(test);
            }
        }
        return new SetCount(function.get("count").getAsInt(), conditions);
    }

    private static <T extends Comparable<T>> String valueName(BlockState state, Property<T> property) {
        return property.getName(state.getValue(property));
    }

    /** One draw of the table for the broken block {@code state}. */
    public List<ItemStack> getRandomItems(BlockState state, RandomSource random) {
        List<ItemStack> items = new ArrayList<>();
        for (Pool pool : pools) {
            for (int i = 0; i < pool.rolls() && !pool.entries().isEmpty(); i++) {
                Entry entry = pool.entries().get(random.nextInt(pool.entries().size()));
                int count = 1;
                for (SetCount function : entry.functions()) {
                    if (function.conditions().stream().allMatch(condition -> condition.test(state))) {
                        count = function.count();
                    }
                }
                items.add(new ItemStack(entry.item(), count));
            }
        }
        return items;
    }
}
