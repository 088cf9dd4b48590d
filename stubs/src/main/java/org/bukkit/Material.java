package org.bukkit;

/**
 * Stand-in for Bukkit's Material: the block types the Ranks plugin and its tests use, with their
 * legacy type ids.
 */
public enum Material {
    AIR(0), STONE(1), GRASS(2), DIRT(3), COBBLESTONE(4), DIAMOND_ORE(56), SIGN_POST(63), WALL_SIGN(68);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
