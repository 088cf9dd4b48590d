package org.bukkit.block;

/** Stand-in for Bukkit's Sign: a copy of a sign's lines that update() writes back to the world. */
public class Sign extends BlockState {
    private final Block block;
    private final String[] lines;

    Sign(Block block, String[] lines) {
        this.block = block;
        this.lines = lines;
    }

    public String getLine(int index) {
        return lines[index];
    }

    public void setLine(int index, String line) {
        lines[index] = line;
    }

    public boolean update() {
        block.setLines(lines);
        return true;
    }
}
