/*
 * Defers adding a travelled distance to a player's database total; execute passes the name and
 * distance to the plugin's database.
 */
package Me.Dordavik.Ranks.Files.DBUpdate;

import Me.Dordavik.Ranks.Ranks;

public class DistanceUpdate implements DBUpdate {
    private final String playername;
    private final double distance;

    public DistanceUpdate(String playername, double distance){
        this.playername = playername;
        this.distance = distance;
    }


    /**
     * Later execute calls do nothing, so the distance is added once.
     */
    private boolean executed = false;
    @Override
    public void execute(Ranks plugin) {
        if(!executed){
            plugin.getDB().addDistance(playername, distance);
            executed = true;
        }
    }
}
