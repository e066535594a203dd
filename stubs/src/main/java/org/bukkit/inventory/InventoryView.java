// Stand-in for the Paper API: what a player has open, a top inventory over the player's own.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public final class InventoryView {

    private final Inventory top;
    private final Player player;

    public InventoryView(Inventory top, Player player) {
        this.top = top;
        this.player = player;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Player getPlayer() {
        return player;
    }

    public Component title() {
        return top.title;
    }
}
