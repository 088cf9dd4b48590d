/*
 * Runs the plugin with a MySQL config, drives it through typed server lines and checks the results
 * with separate JDBC queries. Each test first drops the five Ranks tables, because they outlive
 * the per-test folder, and then enables the plugin so that it creates them again. The tests also
 * cover the top-ten and WHERE queries, and what happens to connections on reconnect, on a failed
 * start, on a killed connection and on disable.
 */
package Me.Dordavik.Ranks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import Me.Dordavik.Ranks.Files.MySQL;
import Me.Dordavik.Ranks.Files.DBUpdate.BlockBreak;
import Me.Dordavik.Ranks.Files.DBUpdate.DBUpdate;

import org.bukkit.Material;
import org.junit.Before;
import org.junit.Test;

/** The database jobs on the MySQL backend, against the MariaDB that .ci/mariadb starts. */
public class MySQLTest extends ServerTest {
	@Override
	Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:mysql://localhost/ranks", "ranks", "ranks");
	}

	@Before
	public void startOnEmptyTables() throws Exception {
		try (Connection cn = connect()) {
			cn.createStatement().execute("DROP TABLE IF EXISTS Ranks_users, Ranks_cache, Ranks_online, Ranks_exp, Ranks_distance");
		}
		startMySQL("localhost");
		assertTrue(plugin.getDB() instanceof MySQL);
	}

	/** Enables the plugin with MySQL on the given host and the database and user of .ci/mariadb. */
	void startMySQL(String hostname) throws Exception {
		start("MySQL:", "  MySQL-Enabled: true", "  MySQL-Hostname: " + hostname, "  MySQL-Database: ranks",
				"  MySQL-User: ranks", "  MySQL-Password: ranks");
	}

	@Test
	public void blocksSignsMovesAndExpAreRecorded() throws Exception {
		// Alice breaks two STONE and places one DIRT, so her score is 3 and the sign placed after
		// those shows 2 and 1. The moves from (0,64,0) to (3,64,4) and then to (3,64,0) cover 5
		// plus 4 blocks, and exp of 7 then -2 leaves 5.
		type("break alice STONE", "break alice STONE", "place alice DIRT", "place bob DIRT", "sign bob 2 64 0 SIGN_POST [Ranks] alice",
				"move alice 3 64 4", "move alice 3 64 0", "exp alice 7", "exp alice -2");
		assertTrue(out.toString().contains("sign 2 64 0: [Ranks]|alice|2|1\n"));
		assertEquals("alice|DIRT|0|1\nalice|STONE|2|0\nbob|DIRT|0|1\n", rows("select * from Ranks_cache order by Username, Material"));
		assertEquals("alice|3|2|1\nbob|1|0|1\n", rows("select * from Ranks_users order by Username"));
		assertEquals("alice|9\n", rows("select * from Ranks_distance"));
		assertEquals("alice|5\n", rows("select * from Ranks_exp"));
	}

	@Test
	public void topTenAndWhereQueries() throws Exception {
		type("place bob DIRT", "break carol STONE", "break carol STONE");
		String[][] top = plugin.getDB().getTopTen();
		// A top-ten row is name, score, breaks and places, and carol's score of 2 beats bob's 1.
		assertArrayEquals(new String[] {"carol", "2", "2", "0"}, top[0]);
		assertEquals("bob", top[1][0]);
		ResultSet r = ((MySQL) plugin.getDB()).executeWHERE("Ranks_cache", "place > 0");
		assertTrue(r.next());
		assertEquals("bob", r.getString("Username"));
		assertFalse(r.next());
	}

	/** The connections that user ranks holds, this one included. */
	String connections() throws SQLException {
		return rows("select count(*) from information_schema.PROCESSLIST where USER = 'ranks'");
	}

	@Test
	public void reconnectClosesTheOldConnection() throws Exception {
		String open = connections();
		((MySQL) plugin.getDB()).reconnect();
		type("break alice STONE");
		// An equal count means reconnect closed the old connection instead of keeping it open
		// beside the new one.
		assertEquals(open, connections());
		assertEquals("alice|STONE|1|0\n", rows("select * from Ranks_cache"));
	}

	@Test
	public void aConnectionThatFailedAtStartIsOpenedLater() throws Exception {
		// Port 1 makes the connect at enable fail, and pointing the config back at localhost lets
		// the next write open a connection.
		startMySQL("localhost:1");
		plugin.getConfig().set("MySQL.MySQL-Hostname", "localhost");
		type("break alice STONE");
		assertEquals("alice|1|1|0\n", rows("select * from Ranks_users"));
	}

	@Test
	public void aWriteThatFailedIsAppliedAgain() throws Exception {
		try (Connection cn = connect()) {
			// This kills every connection of user ranks except this one, so the plugin's
			// connection is dead and its next write throws.
			ResultSet r = cn.createStatement().executeQuery("select ID from information_schema.PROCESSLIST where USER = 'ranks' and ID <> CONNECTION_ID()");
			while (r.next()) {
				cn.createStatement().execute("KILL " + r.getLong(1));
			}
		}
		DBUpdate update = new BlockBreak("alice", Material.STONE);
		try {
			update.execute(plugin);
			// fail throws an AssertionError, which the RuntimeException catch does not take, so a
			// write that succeeds here ends the test.
			fail();
		} catch (RuntimeException e) {
			((MySQL) plugin.getDB()).reconnect();
		}
		// Running the same update object again after reconnect stores exactly one break.
		update.execute(plugin);
		assertEquals("alice|STONE|1|0\n", rows("select * from Ranks_cache"));
	}

	@Test
	public void disableClosesTheConnection() throws Exception {
		type("break alice STONE");
		server.stop();
		// After stop, the closed connection gives a break count of zero, while the row written
		// before stop is still in Ranks_users.
		assertEquals(0, plugin.getDB().getPlayerScore("alice")[1]);
		assertEquals("alice|1|1|0\n", rows("select * from Ranks_users"));
	}
}
