/*
 * Blocks start as AIR with four empty lines. setLines, which Bukkit's Block lacks, stores a copy
 * of the lines and prints the sign.
 */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.World;

/** Stand-in for Bukkit's Block: a type and, for signs, four lines. */
public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    private String[] lines = {"", "", "", ""};

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Block getRelative(BlockFace face) {
        return getRelative(face, 1);
    }

    public Block getRelative(BlockFace face, int distance) {
        return world.getBlockAt(x + face.modX * distance, y + face.modY * distance, z + face.modZ * distance);
    }

    public Material getType() {
        return type;
    }

    public int getTypeId() {
        return type.getId();
    }

    public void setType(Material type) {
        this.type = type;
    }

    public BlockState getState() {
        return type == Material.SIGN_POST || type == Material.WALL_SIGN ? new Sign(this, lines.clone()) : new BlockState();
    }

    /** Writes a sign's lines into the world and prints them. */
    public void setLines(String[] lines) {
        this.lines = lines.clone();
        world.out.println("sign " + x + " " + y + " " + z + ": " + String.join("|", lines));
    }
}
