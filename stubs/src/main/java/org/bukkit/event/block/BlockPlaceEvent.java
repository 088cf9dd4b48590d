package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/** Stand-in for Bukkit's BlockPlaceEvent. */
public class BlockPlaceEvent extends BlockEvent {
    /**
     * Bukkit's BlockPlaceEvent constructor also takes the replaced state, item and build
     * permission; this one takes only block and player.
     */
    public BlockPlaceEvent(Block block, Player player) {
        super(block, player);
    }
}
