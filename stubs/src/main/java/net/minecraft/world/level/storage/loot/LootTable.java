// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.loot.LootTable, what a block (or other source) yields, read from data/<namespace>/loot_table/ on the class path.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClassPathResources;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * Pools, each rolled {@code rolls} times, each roll yielding one of its entries picked at random. Only
 * the forms of a plain block table are read: {@code pools}, a pool's whole-number {@code rolls} and its
 * {@code entries} of type {@code minecraft:item} naming an item; no conditions, functions or weights.
 */
public final class LootTable {
    /** Every table on the class path, read on first use (after the items are registered). */
    private static @Nullable Map<Identifier, LootTable> tables;

    private final List<Pool> pools;

    private record Pool(int rolls, List<Item> entries) {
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
            List<Item> entries = new ArrayList<>();
            for (JsonElement element : pool.getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(entry.get("name").getAsString()));
                if (!Identifier.parse(entry.get("type").getAsString()).equals(Identifier.withDefaultNamespace("item")) || item == null) {
                    throw new IllegalStateException("Loot table " + id + ": not an item entry: " + entry);
                }
                entries.add(item);
            }
            pools.add(new Pool(pool.getAsJsonObject().get("rolls").getAsInt(), entries));
        }
        return new LootTable(pools);
    }

    /** One draw of the table. */
    public List<ItemStack> getRandomItems(RandomSource random) {
        List<ItemStack> items = new ArrayList<>();
        for (Pool pool : pools) {
            for (int i = 0; i < pool.rolls() && !pool.entries().isEmpty(); i++) {
                items.add(new ItemStack(pool.entries().get(random.nextInt(pool.entries().size()))));
            }
        }
        return items;
    }
}
