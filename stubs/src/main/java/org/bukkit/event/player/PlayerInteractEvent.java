// Stand-in for the Paper API: a player clicks the air or a block with a hand.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;

public final class PlayerInteractEvent extends Event implements Cancellable {

    private final Player player;
    private final Action action;
    private final Block clickedBlock;
    private final EquipmentSlot hand;

    public PlayerInteractEvent(Player player, Action action, Block clickedBlock, EquipmentSlot hand) {
        this.player = player;
        this.action = action;
        this.clickedBlock = clickedBlock;
        this.hand = hand;
        // As on Paper, a click that hits no block arrives cancelled.
        setCancelled(clickedBlock == null);
    }

    public Player getPlayer() {
        return player;
    }

    public Action getAction() {
        return action;
    }

    public Block getClickedBlock() {
        return clickedBlock;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
