// Stand-in for the Paper API: owner of a custom inventory.
package org.bukkit.inventory;

public interface InventoryHolder {

    Inventory getInventory();
}
