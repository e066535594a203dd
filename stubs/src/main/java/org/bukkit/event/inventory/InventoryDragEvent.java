// Stand-in for the Paper API: a drag across raw slots of an open view.
package org.bukkit.event.inventory;

import java.util.Set;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.InventoryView;

/**
 * Holds only the view and slots, without Paper's new items or cursor.
 */
public final class InventoryDragEvent extends Event implements Cancellable {

    private final InventoryView view;
    private final Set<Integer> rawSlots;

    public InventoryDragEvent(InventoryView view, Set<Integer> rawSlots) {
        this.view = view;
        this.rawSlots = rawSlots;
    }

    public HumanEntity getWhoClicked() {
        return view.getPlayer();
    }

    public InventoryView getView() {
        return view;
    }

    public Set<Integer> getRawSlots() {
        return rawSlots;
    }
}
