// Stand-in for the Paper API: a player's 36 slots, slot 0 held in the main hand, plus the off hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class PlayerInventory extends Inventory {

    private ItemStack offHand;

    public PlayerInventory() {
        super(null, 36, null);
    }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(0);
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR) : offHand;
    }

    public void setItemInOffHand(ItemStack item) {
        offHand = item;
    }

    public ItemStack getItem(EquipmentSlot slot) {
        return slot == EquipmentSlot.OFF_HAND ? getItemInOffHand() : getItemInMainHand();
    }
}
