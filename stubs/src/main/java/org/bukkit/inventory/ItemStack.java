// Stand-in for the Paper API: a stack of one material with optional meta.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stacks here compare by identity; Paper's equals compares type, amount and meta.
 */
public final class ItemStack implements Cloneable {

    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    // A copy, as on a server: changes count only once handed back to setItemMeta.
    public ItemMeta getItemMeta() {
        if (type.isAir()) {
            return null;
        }
        return meta == null ? new ItemMeta() : meta.clone();
    }

    /**
     * Always true here; Paper returns false when the meta cannot apply to the material.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("type", type.name());
        out.put("amount", amount);
        if (meta != null) {
            out.put("meta", meta.serialize());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public static ItemStack deserialize(Map<String, Object> map) {
        ItemStack stack = new ItemStack(Material.valueOf((String) map.get("type")), ((Number) map.get("amount")).intValue());
        if (map.get("meta") instanceof Map<?, ?> meta) {
            stack.meta = ItemMeta.deserialize((Map<String, Object>) meta);
        }
        return stack;
    }
}
