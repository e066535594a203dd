// Stand-in for the Paper API: an online player with an offline-mode UUID, an inventory and an open view.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public final class Player extends CommandSender implements HumanEntity {

    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;

    public Player(String name) {
        super(name, false);
        // Derived from the name, as an offline-mode server does, so it survives a restart.
        uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public InventoryView getOpenInventory() {
        return openView;
    }

    public InventoryView openInventory(Inventory top) {
        closeInventory();
        openView = new InventoryView(top, this);
        return openView;
    }

    public void closeInventory() {
        InventoryView closing = openView;
        if (closing != null) {
            openView = null;
            Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(closing));
        }
    }

    // The stand-in has no client to resend the inventory to.
    public void updateInventory() {
    }
}
