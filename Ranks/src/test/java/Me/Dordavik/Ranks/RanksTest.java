/*
 * Drives the plugin on its default SQLite backend through typed server lines and checks the
 * results in three places. These are the YAML data files, the ranks.db tables read over a separate
 * JDBC connection, and the text the server prints for messages, cancels and signs. Each test gets
 * a fresh temporary data folder and enables the plugin through start().
 */
package Me.Dordavik.Ranks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;

import Me.Dordavik.Ranks.Files.DBUpdate.BlockBreak;
import Me.Dordavik.Ranks.Files.DBUpdate.BlockPlace;
import Me.Dordavik.Ranks.Files.DBUpdate.DBUpdate;
import Me.Dordavik.Ranks.Files.DBUpdate.DistanceUpdate;
import Me.Dordavik.Ranks.Files.DBUpdate.ExpUpdate;
import Me.Dordavik.Ranks.Files.SQLite;

import org.bukkit.Material;
import org.junit.Test;

/** The plugin's jobs on its default backend, SQLite. */
public class RanksTest extends ServerTest {
	@Override
	Connection connect() throws SQLException {
		return DriverManager.getConnection("jdbc:sqlite:" + new File(data, "ranks.db"));
	}

	String file(String name) throws Exception {
		return new String(Files.readAllBytes(new File(data, name).toPath()), "UTF-8");
	}

	@Test
	public void enableCopiesTheDataFilesAndCreatesTheTables() throws Exception {
		start();
		for (String name : new String[] {"config.yml", "ranks.dat", "locale.yml", "blocks.yml", "exp.dat"}) {
			assertTrue(name, new File(data, name).exists());
		}
		assertEquals("Ranks_cache\nRanks_distance\nRanks_exp\nRanks_online\nRanks_users\n",
				rows("select name from sqlite_master where type='table' order by name"));
	}

	@Test
	public void breakAndPlaceAreCountedPerPlayer() throws Exception {
		start();
		type("break alice STONE", "break alice STONE", "place alice DIRT", "place Bob COBBLESTONE");
		// ranks.dat stores the counts under "bob", while exp.dat and the tables keep "Bob".
		// Alice's 2,1 and exp 3 come from three blocks worth 1 each.
		assertTrue(file("ranks.dat").contains("alice: 2,1") && file("ranks.dat").contains("bob: 0,1"));
		assertTrue(file("exp.dat").contains("alice: 3") && file("exp.dat").contains("Bob: 1"));
		assertEquals("alice|DIRT|0|1\nalice|STONE|2|0\nBob|COBBLESTONE|0|1\n",
				rows("select * from Ranks_cache order by Username, Material"));
		assertEquals("alice|3|2|1\nBob|1|0|1\n", rows("select * from Ranks_users order by Username"));
	}

	@Test
	public void theGateRefusesBlocksAboveThePlayersExp() throws Exception {
		start();
		type("break alice DIAMOND_ORE", "place alice DIAMOND_ORE");
		// Both DIAMOND_ORE thresholds are above alice's exp of 0, so each event is refused with
		// the locale message and the server's "cancelled", and nothing reaches the tables.
		String refused = "to alice: alice, you need more exp to do that.\ncancelled\n";
		assertEquals(refused + refused, out.toString());
		assertTrue(rows("select * from Ranks_cache").isEmpty());
		Ranks.FH.setExpPropKey("alice", 20);
		type("break alice DIAMOND_ORE");
		// With exp 20 the break goes through, and the total of 25 shows that the ore adds 5.
		assertTrue(file("ranks.dat").contains("alice: 1,0") && file("exp.dat").contains("alice: 25"));
		assertEquals("alice|25|1|0\n", rows("select * from Ranks_users"));
	}

	@Test
	public void milestonesAreAnnounced() throws Exception {
		start();
		// Starting from 98,98, the first break checks 98+1 = 99 and the first place does the same,
		// so nothing is sent. The second break and place check 99+1 = 100 and announce a count of
		// 100.
		Ranks.FH.setPropKey("alice", "98,98");
		type("break alice STONE", "place alice DIRT");
		assertEquals("", out.toString());
		type("break alice STONE", "place alice DIRT");
		assertEquals("to alice: alice has broken 100 blocks!\nto alice: alice has placed 100 blocks!\n", out.toString());
	}

	@Test
	public void signsShowTheCountsAndMovesRefreshThem() throws Exception {
		start();
		type("break alice STONE", "sign bob 2 64 0 SIGN_POST [ranks]  alice");
		assertTrue(out.toString().contains("sign 2 64 0: [ranks]|alice|1|0\n"));
		// From (0,64,0) the move scan finds the wall sign 4 blocks north at head height and the
		// sign 2 blocks east at foot level, and skips the one tagged Top. NORTH comes before EAST
		// among the faces, which fixes the print order.
		type("sign bob -3 65 0 WALL_SIGN Top alice", "sign bob 0 66 -4 WALL_SIGN [Ranks] alice", "place alice DIRT");
		out.reset();
		type("move alice 0 64 0");
		assertEquals("sign 0 66 -4: [Ranks]|alice|1|1\nsign 2 64 0: [ranks]|alice|1|1\n", out.toString());
	}

	@Test
	public void movesAndExpAreRecorded() throws Exception {
		start();
		type("move alice 3 64 4", "move alice 3 64 0", "exp alice 7", "exp alice -2");
		assertEquals("alice|9.0\n", rows("select * from Ranks_distance"));
		assertEquals("alice|5\n", rows("select * from Ranks_exp"));
	}

	@Test
	public void topTenIsOrderedByScore() throws Exception {
		start();
		type("place bob DIRT", "break carol STONE", "break carol STONE", "place carol DIRT", "break dave STONE", "break dave STONE");
		String[][] top = plugin.getDB().getTopTen();
		// Carol scores 3 from two breaks and a place, dave scores 2 and bob 1, and with only three
		// players the fourth slot is null.
		assertArrayEquals(new String[] {"carol", "3", "2", "1"}, top[0]);
		assertEquals("dave", top[1][0]);
		assertEquals("bob", top[2][0]);
		assertNull(top[3]);
		assertArrayEquals(new String[] {"carol", "dave", "bob"}, Arrays.copyOf(Ranks.FH.topTen(), 3));
	}

	@Test
	public void eachDBUpdateWritesOnce() throws Exception {
		start();
		for (DBUpdate update : new DBUpdate[] {new BlockBreak("alice", Material.STONE), new BlockPlace("alice", Material.STONE),
				new DistanceUpdate("alice", 2.5), new ExpUpdate("alice", 4)}) {
			update.execute(plugin);
			update.execute(plugin);
		}
		assertEquals("alice|STONE|1|1\n", rows("select * from Ranks_cache"));
		assertEquals("alice|2.5\n", rows("select * from Ranks_distance"));
		assertEquals("alice|4\n", rows("select * from Ranks_exp"));
	}

	@Test
	public void onlineMinutesAreCountedEveryMinute() throws Exception {
		start();
		// Each typed line advances one tick, so two moves plus 1197 make 1199 ticks, one short of
		// the timer's first run at 1200.
		type("move alice 1 64 0", "move bob 1 64 0", "tick 1197");
		assertTrue(rows("select * from Ranks_online").isEmpty());
		type("tick 1");
		assertEquals("alice|1\nbob|1\n", rows("select * from Ranks_online order by Username"));
		type("tick 1200");
		assertEquals("alice|2\nbob|2\n", rows("select * from Ranks_online order by Username"));
	}

	@Test
	public void aDataFileThatDoesNotLoadIsNotSavedOver() throws Exception {
		data = new File(tmp.getRoot(), "plugins/Ranks");
		data.mkdirs();
		// ranks.dat has an entry that fails to parse, and after a break and a stop both files must
		// keep their exact text.
		Files.write(new File(data, "ranks.dat").toPath(), "list:\n  carol: 500,20\n  dave: [1\n".getBytes("UTF-8"));
		Files.write(new File(data, "exp.dat").toPath(), "carol: 900\n".getBytes("UTF-8"));
		start();
		type("break alice STONE");
		server.stop();
		assertEquals("list:\n  carol: 500,20\n  dave: [1\n", file("ranks.dat"));
		assertEquals("carol: 900\n", file("exp.dat"));
	}

	/** The files in this process's /proc/self/fd that are ranks.db. */
	long openDatabaseFiles() throws Exception {
		File db = new File(data, "ranks.db").getCanonicalFile();
		long open = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			// Each entry of /proc/self/fd links to an open file, so the canonical paths equal to
			// ranks.db count its open handles. This works only on Linux.
			open += fd.getCanonicalFile().equals(db) ? 1 : 0;
		}
		return open;
	}

	@Test
	public void reconnectClosesTheOldConnection() throws Exception {
		start();
		type("break alice STONE");
		long open = openDatabaseFiles();
		((SQLite) plugin.getDB()).reconnect();
		type("break alice STONE");
		assertEquals(open, openDatabaseFiles());
		assertEquals("alice|STONE|2|0\n", rows("select * from Ranks_cache"));
	}

	@Test
	public void disableClosesTheDatabaseAndSavesTheFiles() throws Exception {
		start();
		type("break alice STONE");
		Ranks.FH.setExpPropKey("alice", 50);
		server.stop();
		// The closed database makes getTopTen give null, and exp.dat holds the 50 that was set
		// only in memory, so disable saved it.
		assertNull(plugin.getDB().getTopTen());
		assertTrue(file("exp.dat").contains("alice: 50"));
	}
}
