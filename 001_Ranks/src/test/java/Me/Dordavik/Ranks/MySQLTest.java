package Me.Dordavik.Ranks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import Me.Dordavik.Ranks.Files.MySQL;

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
		start("MySQL:", "  MySQL-Enabled: true", "  MySQL-Hostname: localhost", "  MySQL-Database: ranks",
				"  MySQL-User: ranks", "  MySQL-Password: ranks");
		assertTrue(plugin.getDB() instanceof MySQL);
	}

	@Test
	public void blocksSignsMovesAndExpAreRecorded() throws Exception {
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
		assertArrayEquals(new String[] {"carol", "2", "2", "0"}, top[0]);
		assertEquals("bob", top[1][0]);
		ResultSet r = ((MySQL) plugin.getDB()).executeWHERE("Ranks_cache", "place > 0");
		assertTrue(r.next());
		assertEquals("bob", r.getString("Username"));
		assertFalse(r.next());
	}

	@Test
	public void disableClosesTheConnection() throws Exception {
		type("break alice STONE");
		server.stop();
		assertEquals(0, plugin.getDB().getPlayerScore("alice")[1]);
		assertEquals("alice|1|1|0\n", rows("select * from Ranks_users"));
	}
}
