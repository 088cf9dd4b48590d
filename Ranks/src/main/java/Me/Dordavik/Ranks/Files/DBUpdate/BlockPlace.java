/*
 * Defers one player's block placement as a database update; execute passes the player name and
 * placed material to the plugin's database.
 */
package Me.Dordavik.Ranks.Files.DBUpdate;

import Me.Dordavik.Ranks.Ranks;

import org.bukkit.Material;

public class BlockPlace implements DBUpdate{
    private final String playername;
    private final Material material;

    public BlockPlace(String playername, Material material){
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
            plugin.getDB().updatePlayerPlace(playername, material);
            executed = true;
        }
    }
}
