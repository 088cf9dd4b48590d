/*
 * Defers one player's block break as a database update; execute passes the player name and broken
 * material to the plugin's database.
 */
package Me.Dordavik.Ranks.Files.DBUpdate;

import Me.Dordavik.Ranks.Ranks;

import org.bukkit.Material;

public class BlockBreak implements DBUpdate{
    private final String playername;
    private final Material material;

    public BlockBreak(String playername, Material material){
        this.playername = playername;
        this.material = material;
    }

    /**
     * Set after the first call so repeated execute calls skip the database.
     */
    private  boolean executed = false;
    @Override
    public void execute(Ranks plugin) {
        if(!executed){
            plugin.getDB().updatePlayerBreak(playername, material);
            executed = true;
        }
    }
}
