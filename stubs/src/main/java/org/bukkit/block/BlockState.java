package org.bukkit.block;

/** Stand-in for Bukkit's BlockState: a copy of a block that the plugin may change. */
public class BlockState {
}
