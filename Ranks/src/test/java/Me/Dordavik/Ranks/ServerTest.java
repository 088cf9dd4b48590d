package Me.Dordavik.Ranks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import org.bukkit.Server;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the plugin from the test class path in the stand-in server, in a fresh folder per test.
 */
public abstract class ServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;
	Ranks plugin;
	File data;

	/** Writes the given config.yml lines, if any, then loads and enables the plugin. */
	void start(String... config) throws Exception {
		data = new File(tmp.getRoot(), "plugins/Ranks");
		if (config.length > 0) {
			data.mkdirs();
			Files.write(new File(data, "config.yml").toPath(), Arrays.asList(config));
		}
		server = new Server(tmp.getRoot(), new PrintStream(out, true));
		plugin = (Ranks) server.load(getClass().getClassLoader());
	}

	void type(String... lines) {
		for (String line : lines) {
			server.type(line);
		}
	}

	abstract Connection connect() throws SQLException;

	/** The rows of a query, a line each, columns joined by '|'. */
	String rows(String sql) throws SQLException {
		try (Connection cn = connect(); ResultSet r = cn.createStatement().executeQuery(sql)) {
			StringBuilder rows = new StringBuilder();
			while (r.next()) {
				for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
					rows.append(i > 1 ? "|" : "").append(r.getString(i));
				}
				rows.append('\n');
			}
			return rows.toString();
		}
	}
}
