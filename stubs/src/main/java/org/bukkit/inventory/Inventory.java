// Stand-in for the Paper API: a fixed number of slots with a holder and a title; empty slots read null.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {

    private final InventoryHolder holder;
    private final ItemStack[] items;
    final Component title;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() ? null : item;
    }

    public void setContents(ItemStack[] contents) {
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }
}
