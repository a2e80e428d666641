// Stand-in for the host (Minecraft): net.minecraft.world.item.equipment.ArmorMaterials, helpers for armor materials.
package net.minecraft.world.item.equipment;

import java.util.EnumMap;
import java.util.Map;

/**
 * Lacks Minecraft's vanilla materials such as IRON and DIAMOND.
 */
public final class ArmorMaterials {
    private ArmorMaterials() {
    }

    public static Map<ArmorType, Integer> makeDefense(int boots, int leggings, int chestplate, int helmet, int body) {
        Map<ArmorType, Integer> defense = new EnumMap<>(ArmorType.class);
        defense.put(ArmorType.BOOTS, boots);
        defense.put(ArmorType.LEGGINGS, leggings);
        defense.put(ArmorType.CHESTPLATE, chestplate);
        defense.put(ArmorType.HELMET, helmet);
        defense.put(ArmorType.BODY, body);
        return defense;
    }
}
