/*
 * Stores per-player rank statistics in five MySQL tables: score, break and place totals,
 * per-material break and place counts, online minutes, experience and distance. Each public
 * operation first calls checkConnection. That method uses the static timestamp of timeCheck to
 * decide whether reconnect should open a fresh connection, and reconnect re-runs checkDatabase so
 * the tables exist on the new connection. Counters change through INSERT ... ON DUPLICATE KEY
 * UPDATE: the first call for a player creates the row and later calls add to it.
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
 * MySQL backend holding a single connection. Every operation first calls checkConnection, which
 * reopens the connection after 100 s without use. SQL errors are printed and the method returns
 * normally, except in the writes that DBUpdate objects apply, which then also throw.
 */
public class MySQL implements Database {

    /**
     * The one connection every method works through. It stays null only until the first
     * getConnection succeeds, and reconnect replaces it before closing the old one.
     */
    private Connection cn = null;
    /**
     * Static, so one timestamp is shared by every MySQL instance rather than kept per object;
     * SQLite keeps its own separate field.
     */
    private static long timecheck = 0;
    private final Ranks plugin;
    /**
     * Holds the last result set read by getTopTen or getPlayerScore; each of those calls
     * overwrites it.
     */
    private ResultSet r;

    public MySQL(final Ranks plugin) {
        this.plugin = plugin;
        // The stamp is set before connecting, so the checkConnection reached from checkDatabase
        // below sees a fresh time and a non-null cn, and does not reconnect straight away.
        timecheck = System.currentTimeMillis();
        try {
            Class.forName("com.mysql.jdbc.Driver");
            // Missing config keys fall back to the defaults given here. On any failure cn stays
            // null, the error is logged and the next checkConnection tries again.
            this.cn = DriverManager.getConnection(
                    "jdbc:mysql://" + plugin.getConfig().getString("MySQL.MySQL-Hostname", "db") + "/" + plugin.getConfig().getString("MySQL.MySQL-Database", "db"),
                    plugin.getConfig().getString("MySQL.MySQL-User", "user"),
                    plugin.getConfig().getString("MySQL.MySQL-Password", "pw"));
            // Creates any missing tables on the connection just opened; it is reached only if
            // getConnection succeeded.
            checkDatabase();
        } catch (final Exception ex) {
            plugin.getLogger().warning(ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Opens a new connection, closes the previous one and re-runs the CREATE TABLE IF NOT EXISTS
     * statements. If getConnection throws, cn keeps its previous value.
     */
    public void reconnect() {
        try {
            Class.forName("com.mysql.jdbc.Driver");
            // The old connection is kept until the new one is open, so a failed attempt leaves the
            // previous connection in place.
            final Connection old = this.cn;
            this.cn = DriverManager.getConnection(
                    "jdbc:mysql://" + plugin.getConfig().getString("MySQL.MySQL-Hostname", "db") + "/" + plugin.getConfig().getString("MySQL.MySQL-Database", "db"),
                    plugin.getConfig().getString("MySQL.MySQL-User", "user"),
                    plugin.getConfig().getString("MySQL.MySQL-Password", "pw"));
            if (old != null) {
                old.close();
            }
            // checkDatabase calls checkConnection again. timeCheck has just refreshed the stamp
            // and cn is now set, so that inner check returns without reconnecting, which keeps the
            // two methods from calling each other in a loop.
            checkDatabase();
        } catch (Exception ex) {
            plugin.getLogger().warning(ex.getLocalizedMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Reconnects only when the previous check was more than 100 s ago, or when no connection
     * could be opened yet.
     */
    public void checkConnection() throws SQLException {

        // timeCheck is evaluated first, so the stamp is refreshed on every call, even when cn is
        // null.
        if (timeCheck() || this.cn == null) {
            reconnect();
        }

    }

    /**
     * Returns true when more than 100000 ms have passed since the stamp, and moves the stamp to
     * now in both branches. Example: with the stamp at 0, a call at 150000 gives 150000 - 100000 =
     * 50000 > 0, so true. A call at 90000 gives -10000, so false, and the next window then runs
     * from 90000. Calls spaced less than 100 s apart therefore never report true.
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
     * Every statement is CREATE TABLE IF NOT EXISTS, so existing tables and rows are untouched and
     * the method can repeat on each reconnect. Username is the primary key everywhere except
     * Ranks_cache, whose key (Username, Material) gives one row per player and material.
     */
    public void checkDatabase() throws SQLException {
        checkConnection();

        Statement st = null;
        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS `Ranks_users` (" +
                        "`Username` VARCHAR(32) NOT NULL COLLATE 'utf8_unicode_ci'," +
                        "`Score` INT(10) NOT NULL DEFAULT '0'," +
                        "`break` INT(10) NOT NULL DEFAULT '0'," +
                        "`place` INT(10) NOT NULL DEFAULT '0'," +
                        "PRIMARY KEY (`Username`)" +
                        ")");

        // Only this table names the MyISAM engine; the others use the server's default.
        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS `Ranks_cache` ("
                        + "`Username` VARCHAR(32) NOT NULL COLLATE 'utf8_unicode_ci',"
                        + "`Material` VARCHAR(50) NOT NULL COLLATE 'utf8_unicode_ci',"
                        + "`break` INT(10) NOT NULL DEFAULT '0',"
                        + "`place` INT(10) NOT NULL DEFAULT '0',"
                        + "PRIMARY KEY (`Username`, `Material`)"
                        + ")ENGINE=MyISAM;"
                );
        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS `Ranks_online` (" +
                        "`Username` varchar(32) CHARACTER SET utf8 COLLATE utf8_unicode_ci NOT NULL," +
                        "`minutes` int(11) NOT NULL DEFAULT '0'," +
                        "PRIMARY KEY (`Username`)" + 
                        ");"
                );
        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS `Ranks_exp` (" +
                        "`Username` VARCHAR(32) NOT NULL COLLATE 'utf8_unicode_ci'," +
                        "`exp` INT(11) NOT NULL DEFAULT '0'," +
                        "PRIMARY KEY (`Username`)" +
                        ");"
                );
        st = this.cn.createStatement();
        st.execute(
                "CREATE TABLE IF NOT EXISTS `Ranks_distance` (" +
                        "`Username` VARCHAR(32) NOT NULL COLLATE 'utf8_unicode_ci'," +
                        "`distance` DOUBLE NOT NULL DEFAULT '0'," +
                        "PRIMARY KEY (`Username`)" + 
                        ")"
                );
    }

    /**
     * The table name goes straight into the SQL text. Because closeOnCompletion is set, closing
     * the returned result set also closes its statement, so the caller owns both and must close
     * the result set.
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
     * The statement text is appended after WHERE as given, so the caller writes the whole
     * condition, for example Score > 100.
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
            if (r.first()) {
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
            st = cn.prepareStatement("INSERT INTO Ranks_users(Username, Score, break, place) VALUES (?, " +
                    score + ", " + breaked + ", " + placed + ")" +
                    "ON DUPLICATE KEY UPDATE " +
                    "Score = " + score +
                    ", break = " + breaked +
                    ", place = " + placed + " ;");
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
            st = cn.prepareStatement("INSERT INTO Ranks_online(Username, minutes) VALUES (?, 1)" +
                    "ON DUPLICATE KEY UPDATE `minutes` = `minutes` + 1;");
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
        	st = cn.prepareStatement("INSERT INTO Ranks_exp(Username, exp) VALUES (?, " + exp + ")" +
                    "ON DUPLICATE KEY UPDATE `exp` = `exp` + " + exp + ";");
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
            st = cn.prepareStatement("INSERT INTO Ranks_distance(Username, distance) VALUES (?, " +
                                distance + ")" +
                                "ON DUPLICATE KEY UPDATE `distance` = `distance` + " + distance + ";");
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
            st = cn.prepareStatement("INSERT INTO Ranks_cache(Username, Material, break, place) VALUES (?, ?,1,0)"
                    + "ON DUPLICATE KEY UPDATE `break` = `break` + 1"
            );
            st.setString(1, playername);
            st.setString(2, material.name());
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
            st = cn.prepareStatement("INSERT INTO Ranks_cache(Username, Material, break, place) VALUES (?, ?,0,1)"
                    + "ON DUPLICATE KEY UPDATE `place` = `place` + 1"
            );
            st.setString(1, playername);
            st.setString(2, material.name());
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
            st = cn.prepareStatement("DELETE FROM `Ranks_cache` WHERE `Username`=? AND `Material`=?;");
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
            st = cn.prepareStatement("DELETE FROM `Ranks_online` WHERE `Username`=?;");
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
        	st = cn.prepareStatement("DELETE FROM `Ranks_exp` WHERE `Username`=?;");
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
            st = cn.prepareStatement("DELETE FROM `Ranks_distance` WHERE `Username`=?;");
            st.setString(1, playername);
            st.executeUpdate();
            st.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void disconnect() {
        try {
            cn.close();
        } catch (final SQLException e) {
            e.printStackTrace();
        }
	}
}
