// Stand-in for the Paper API: a player has placed a block from the given hand.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.EquipmentSlot;

public final class BlockPlaceEvent extends Event implements Cancellable {

    private final Block placed;
    private final Player player;
    private final EquipmentSlot hand;

    public BlockPlaceEvent(Block placed, Player player, EquipmentSlot hand) {
        this.placed = placed;
        this.player = player;
        this.hand = hand;
    }

    public Block getBlockPlaced() {
        return placed;
    }

    public Player getPlayer() {
        return player;
    }

    public EquipmentSlot getHand() {
        return hand;
    }
}
