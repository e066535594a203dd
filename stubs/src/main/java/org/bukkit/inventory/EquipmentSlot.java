// Stand-in for the Paper API: the hands a player acts with.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
