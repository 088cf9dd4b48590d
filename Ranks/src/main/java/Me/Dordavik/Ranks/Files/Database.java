package Me.Dordavik.Ranks.Files;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Material;

/**
 * Backend for per-player rank statistics. Only showDbTable declares SQLException; callers of the
 * other methods get no checked error back. Of those, only updatePlayerBreak, updatePlayerPlace,
 * addExp and addDistance tell a failed write, with an unchecked exception.
 */
public interface Database {
    
    public abstract void disconnect();
    
    /**
     * Returns the Score, break and place columns in that order.
     */
    public abstract int[] getPlayerScore(final String playername);

    public abstract void updatePlayerScore(final String playername, final int score, final int breaked,
            final int placed);

    public abstract void deletePlayerCache(final String playername, final String material);

    public abstract ResultSet showDbTable(final String table) throws SQLException;
    
    void deletePlayerOnline(final String playername);
    
    public abstract void deletePlayerExp(final String playername);
    
    public abstract void deletePlayerDistance(final String playername);

    /**
     * Rows of Username, Score, break and place as strings.
     */
    public abstract String[][] getTopTen();

    public abstract void addDistance(final String playername, final double distance);

    void addExp(final String playername, final int exp);

    void addMinute(final String playername);

    public abstract void updatePlayerBreak(final String playername, final Material material);

    public abstract void updatePlayerPlace(final String playername, final Material material);

}
