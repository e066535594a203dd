/*
 * Builds the crafted item from the config's material, display name and optional lore, and marks it
 * with a byte in its persistent data container. isTagged then recognises marked items by that
 * marker together with the material.
 */
package one.barni.extraenderchest;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;

/** Configurable custom item; marker lives in PDC. */
final class TaggedExtraChestItem {

    private final NamespacedKey markerKey;
    private final ExtraEnderchestConfig cfg;

    TaggedExtraChestItem(JavaPlugin plugin, ExtraEnderchestConfig cfg) {
        this.markerKey = new NamespacedKey(plugin, "extra_ender_chest_marker");
        this.cfg = cfg;
    }

    Material resultMaterial() {
        return cfg.resultMaterial();
    }

    ItemStack createCraftResult() {
        ItemStack stack = new ItemStack(cfg.resultMaterial());
        ItemMeta meta = stack.getItemMeta();
        // A material without meta, such as air, yields a plain unmarked stack.
        if (meta == null) {
            return stack;
        }
        meta.displayName(cfg.itemDisplayName());
        List<Component> lore = cfg.itemLore();
        if (lore != null && !lore.isEmpty()) {
            meta.lore(lore);
        }
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(markerKey, PersistentDataType.BYTE, (byte) 1);
        stack.setItemMeta(meta);
        return stack;
    }

    boolean isTagged(ItemStack stack) {
        // The material check uses the current config, so marked items of a previously configured
        // result material stop counting.
        if (stack == null || stack.getType() != cfg.resultMaterial()) {
            return false;
        }
        if (!stack.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = stack.getItemMeta();
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // Only the presence of the key with BYTE type is tested, not the stored value.
        return pdc.has(markerKey, PersistentDataType.BYTE);
    }
}
