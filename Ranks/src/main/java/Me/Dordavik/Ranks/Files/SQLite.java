/*
 * Keeps the same per-player statistics as the MySQL backend, but in a local SQLite file, ranks.db,
 * in the plugin data folder. Each public operation first calls checkConnection, which reopens the
 * file through reconnect when timeCheck reports more than 100 s since the previous call, and
 * reconnect re-runs checkDatabase. Each counter update takes two statements: INSERT OR IGNORE
 * makes sure the row exists at zero, then UPDATE increments it. Once disconnect sets shutdown,
 * reconnect does nothing.
 */
package Me.Dordavik.Ranks.Files;

import Me.Dordavik.Ranks.Ranks;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.bukkit.Material;

/**
 * SQLite backend using the file ranks.db in the plugin data folder. Like MySQL, every operation
 * calls checkConnection first, and SQL errors are printed rather than thrown, except in the writes
 * that DBUpdate objects apply, which print and throw.
 */
public class SQLite implements Database {

    /**
     * The one connection all methods share; reconnect swaps in a new one before closing the old.
     */
    private Connection cn = null;
    /**
     * Static and separate from MySQL's field of the same name, so it is shared by all SQLite
     * instances.
     */
    private static long timecheck = 0;
    private final Ranks plugin;
    /**
     * Holds the last result set read by getTopTen or getPlayerScore; each such call overwrites it.
     */
    private ResultSet r;

    /**
     * Set by disconnect and never cleared, so from then on reconnect does nothing for the rest of
     * this object's life.
     */
    boolean shutdown = false;

    public SQLite(final Ranks plugin) {
        this.plugin = plugin;
        // As in MySQL, the fresh stamp keeps the checkConnection inside checkDatabase from
        // reconnecting right after the connection opens.
        timecheck = System.currentTimeMillis();
        try {
            Class.forName("org.sqlite.JDBC");
            // The URL is the absolute data-folder path plus /ranks.db; the SQLite driver creates
            // the file if it does not exist yet.
            this.cn = DriverManager.getConnection(
                    "jdbc:sqlite://" + plugin.getDataFolder().getAbsolutePath() + "/ranks.db");
            checkDatabase();
        } catch (final Exception ex) {
            plugin.getLogger().warning(ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    @Override
	public void disconnect() {
        try {
            // The flag is set before close, so even if close throws, no later checkConnection can
            // reopen the file.
            shutdown = true;
            cn.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a new connection, closes the previous one and re-runs the table setup, unless
     * disconnect has already been called.
     */
    public void reconnect() {
        // After disconnect the whole body is skipped and cn stays closed. Later operations then
        // fail on the closed connection and report through their own catch blocks.
        if (!shutdown) {
            try {
                Class.forName("org.sqlite.JDBC");
                // The previous connection survives if opening the new one throws.
                final Connection old = this.cn;
                this.cn = DriverManager.getConnection(
                        "jdbc:sqlite://" + plugin.getDataFolder().getAbsolutePath() + "/ranks.db");
                if (old != null) {
                    old.close();
                }
                // The checkConnection inside checkDatabase finds the stamp just refreshed, so it
                // returns without reconnecting again.
                checkDatabase();
            } catch (Exception ex) {
                plugin.getLogger().warning(ex.getLocalizedMessage());
                ex.printStackTrace();
            }
        }
    }

    public void checkConnection() throws SQLException {

        // Unlike MySQL, a null cn alone does not force a reconnect. If the constructor could not
        // open the file, the next attempt comes only once timeCheck reports more than 100 s.
        if (timeCheck()) {
            reconnect();
        }

    }

    /**
     * The same sliding window as in MySQL. Example: with the stamp at 0, a call at 120000 gives
     * 20000 > 0, so true. A call at 60000 gives false and moves the window to start at 60000.
     */
    public static boolean timeCheck() {

        if ((System.currentTimeMillis() - 100000) > timecheck) {
            timecheck = System.currentTimeMillis();
            return true;
        } else {
            timecheck = System.currentTimeMillis();
            return false;
        }

    }

    /**
     * Username uses COLLATE nocase, so names that differ only in ASCII letter case share one row,
     * while Material compares case-sensitively. Ranks_cache is keyed by (Username, Material), one
     * row per player and material.
     */
    public void checkDatabase() throws SQLException {
        checkConnection();

        Statement st = null;
        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS Ranks_users (" +
                        "Username CHAR(50) NOT NULL COLLATE nocase," +
                        "Score INT(10) NOT NULL DEFAULT 0," +
                        "break INT(10) NOT NULL DEFAULT 0," +
                        "place INT(10) NOT NULL DEFAULT 0," +
                        "PRIMARY KEY (Username)" +
                        ")");

        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS Ranks_cache ("
                        + "Username CHAR(50) NOT NULL COLLATE nocase,"
                        + "Material CHAR(50) NOT NULL,"
                        + "break INT(10) NOT NULL DEFAULT 0,"
                        + "place INT(10) NOT NULL DEFAULT 0,"
                        + "PRIMARY KEY (Username, Material)"
                        + ")"
        );

        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS Ranks_online (" +
                        "Username CHAR(50) COLLATE nocase NOT NULL," +
                        "minutes int(11) NOT NULL DEFAULT 0," +
                        "PRIMARY KEY (Username)" +
                        ");"
        );
        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS Ranks_exp (" +
                        "Username CHAR(50) NOT NULL COLLATE nocase," +
                        "exp INT(11) NOT NULL DEFAULT 0," +
                        "PRIMARY KEY (Username)" +
                        ");"
        );
        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS Ranks_distance (" +
                        "Username CHAR(50) NOT NULL COLLATE nocase," +
                        "distance DOUBLE NOT NULL DEFAULT 0," +
                        "PRIMARY KEY (Username)" + 
                        ")"
                );
    }

    /**
     * Because closeOnCompletion is set, closing the returned result set also closes its statement,
     * so the caller must close it.
     */
    public ResultSet showDbTable(final String table) throws SQLException {
        checkConnection();

        Statement st = null;
        ResultSet rs = null;
        st = this.cn.createStatement();
        st.closeOnCompletion();
        rs = st.executeQuery("select * from " + table);
        return rs;

    }

    /**
     * The condition text is appended after WHERE exactly as given, for example Score > 100.
     */
    public ResultSet executeWHERE(final String table, final String statement) throws SQLException {
        checkConnection();

        Statement st = null;
        ResultSet rs = null;
        st = this.cn.createStatement();
        st.closeOnCompletion();
        rs = st.executeQuery("select * from " + table + " WHERE " + statement);
        return rs;
    }

    @Override
    public String[][] getTopTen() {
        try {
            checkConnection();
            Statement st = null;
            st = cn.createStatement();
            r = st.executeQuery("select * from Ranks_users ORDER BY Score DESC LIMIT 10;");
            String[][] topten = new String[10][];
            int i = 0;
            while (r.next()) {
                String[] player = new String[4];
                player[0] = r.getString("Username");
                player[1] = Integer.toString(r.getInt("Score"));
                player[2] = Integer.toString(r.getInt("break"));
                player[3] = Integer.toString(r.getInt("place"));
                topten[i] = player;
                i++;
            }
            st.close();
            return topten;
        } catch (final SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int[] getPlayerScore(final String playername) {
        try {
            checkConnection();
            PreparedStatement st = null;
            st = cn.prepareStatement("select * from Ranks_users WHERE Username=?");
            st.setString(1, playername);
            r = st.executeQuery();
            if (r.next()) {
                final int[] score = new int[3];
                score[0] = r.getInt("Score");
                score[1] = r.getInt("break");
                score[2] = r.getInt("place");
                st.close();
                return score;
            }
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
        return new int[3];
    }

    @Override
    public void updatePlayerScore(final String playername, final int score, final int breaked, final int placed) {
        try {
            checkConnection();
            PreparedStatement st = null;
            st = cn.prepareStatement("REPLACE INTO Ranks_users(Username, Score, break, place) VALUES (?, " +
                    score + ", " + breaked + ", " + placed + ")");
            st.setString(1, playername);
            st.executeUpdate();
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addMinute(final String playername) {
        try {
            checkConnection();
            PreparedStatement st = null;
            st = cn.prepareStatement("INSERT OR IGNORE INTO Ranks_online(Username, minutes) VALUES (?, 0)");
            st.setString(1, playername);
            st.executeUpdate();
            st.close();
            st = cn.prepareStatement("UPDATE Ranks_online SET minutes = minutes + 1" +
                    " WHERE Username = ?;");
            st.setString(1, playername);
            st.executeUpdate();
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
	public void addExp(final String playername, final int exp) {
        try {
        	checkConnection();
        	PreparedStatement st = null;
        	st = cn.prepareStatement("INSERT OR IGNORE INTO Ranks_exp(Username, exp) VALUES (?, 0)");
        	st.setString(1, playername);
        	st.executeUpdate();
        	st.close();
        	st = cn.prepareStatement("UPDATE Ranks_exp SET exp = exp + " + exp + 
        			" WHERE Username = ?;");
        	st.setString(1, playername);
        	st.executeUpdate();
        	st.close();
        } catch (final SQLException e) {
        	e.printStackTrace();
        	throw new RuntimeException(e);
        }
    }

    @Override
	public void addDistance(final String playername, final double distance) {
        try {
            checkConnection();
            PreparedStatement st = null;
            st = cn.prepareStatement("INSERT OR IGNORE INTO Ranks_distance(Username, distance) VALUES (?, 0)");
            st.setString(1, playername);
            st.executeUpdate();
            st.close();
            st = cn.prepareStatement("UPDATE Ranks_distance SET distance = distance + " + distance + 
                    " WHERE Username = ?;");
            st.setString(1, playername);
            st.executeUpdate();
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void updatePlayerBreak(final String playername, final Material material) {
        try {
            checkConnection();
            PreparedStatement st = null;
            st = cn.prepareStatement("INSERT OR IGNORE INTO Ranks_cache(Username, Material, break, place) VALUES (?, ?,0,0)");
            st.setString(1, playername);
            st.setString(2, material.name());
            st.executeUpdate();
            st.close();
            st = cn.prepareStatement("UPDATE Ranks_cache SET break = break + 1" +
                    " WHERE Username = ? AND Material = ?;");
            st.setString(1, playername);
            st.setString(2, material.toString());
            st.executeUpdate();
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void updatePlayerPlace(final String playername, final Material material) {
        try {
            checkConnection();
            PreparedStatement st = null;
            st = cn.prepareStatement("INSERT or IGNORE INTO Ranks_cache(Username, Material, break, place) VALUES (?, ?,0,0)");
            st.setString(1, playername);
            st.setString(2, material.name());
            st.executeUpdate();
            st.close();
            st = cn.prepareStatement("UPDATE Ranks_cache SET place = place + 1" +
                    " WHERE Username = ? AND Material = ?;");
            st.setString(1, playername);
            st.setString(2, material.toString());
            st.executeUpdate();
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void deletePlayerCache(final String playername, final String material) {
        try {
            checkConnection();
            PreparedStatement st = null;
            st = cn.prepareStatement("DELETE FROM Ranks_cache WHERE Username=? AND Material=?;");
            st.setString(1, playername);
            st.setString(2, material);
            st.executeUpdate();
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deletePlayerOnline(final String playername) {
        try {
            checkConnection();
            PreparedStatement st = null;
            st = cn.prepareStatement("DELETE FROM Ranks_online WHERE Username=?;");
            st.setString(1, playername);
            st.executeUpdate();
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
	public void deletePlayerExp(final String playername) {
        try {
        	checkConnection();
        	PreparedStatement st = null;
        	st = cn.prepareStatement("DELETE FROM Ranks_exp WHERE Username=?;");
        	st.setString(1, playername);
        	st.executeUpdate();
        	st.close();
        } catch (final SQLException e) {
        	e.printStackTrace();
        }
    }

    @Override
	public void deletePlayerDistance(final String playername) {
        try {
            checkConnection();
            PreparedStatement st = null;
            st = cn.prepareStatement("DELETE FROM Ranks_distance WHERE Username=?;");
            st.setString(1, playername);
            st.executeUpdate();
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }
}
