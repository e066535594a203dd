/*
 * Marks an inventory as a recipe editor and records the UUID of the player it was opened for, so
 * the listener can recognise the editor and restrict other viewers.
 */
package one.barni.extraenderchest;

import java.util.UUID;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

final class RecipeEditorHolder implements InventoryHolder {

    final UUID opener;
    private Inventory inventory;

    RecipeEditorHolder(UUID opener) {
        this.opener = opener;
    }

    void attachInventory(Inventory inv) {
        this.inventory = inv;
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
