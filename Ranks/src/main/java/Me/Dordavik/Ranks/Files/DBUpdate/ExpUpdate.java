/*
 * Defers adding experience to a player through the plugin's database, applied at most once per
 * instance.
 */
package Me.Dordavik.Ranks.Files.DBUpdate;

import Me.Dordavik.Ranks.Ranks;

public class ExpUpdate implements DBUpdate {
    private final String playername;
    private final int exp;

    public ExpUpdate(String playername, int exp){
        this.playername = playername;
        this.exp = exp;
    }

    /**
     * Stops repeated execute calls from adding the exp twice.
     */
    private boolean executed = false;
    @Override
    public void execute(Ranks plugin) {
        if(!executed){
            plugin.getDB().addExp(playername, exp);
            executed = true;
        }
    }
}
