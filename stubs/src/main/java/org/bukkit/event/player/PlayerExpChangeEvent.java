package org.bukkit.event.player;

import org.bukkit.entity.Player;

/** Stand-in for Bukkit's PlayerExpChangeEvent. */
public class PlayerExpChangeEvent {
    private final Player player;
    /**
     * This stub keeps the amount fixed; in Bukkit, setAmount lets handlers change it.
     */
    private final int amount;

    public PlayerExpChangeEvent(Player player, int amount) {
        this.player = player;
        this.amount = amount;
    }

    public Player getPlayer() {
        return player;
    }

    public int getAmount() {
        return amount;
    }
}
