package org.bukkit;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

/**
 * Stand-in for Bukkit's World: one world of blocks that are AIR until set. What players are sent
 * and what signs show is printed to the server's output.
 */
public class World {
    public final PrintStream out;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();

    public World(PrintStream out) {
        this.out = out;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(Arrays.asList(x, y, z), k -> new Block(this, x, y, z));
    }
}
