// Stand-in for the Paper API: a player breaks a block.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public final class BlockBreakEvent extends Event implements Cancellable {

    private final Block block;

    public BlockBreakEvent(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
