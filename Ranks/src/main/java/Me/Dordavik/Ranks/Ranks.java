package Me.Dordavik.Ranks;

import Me.Dordavik.Ranks.Files.Database;
import Me.Dordavik.Ranks.Files.FileHandler;
import Me.Dordavik.Ranks.Files.MySQL;
import Me.Dordavik.Ranks.Files.SQLite;
import Me.Dordavik.Ranks.events.RanksBlockListener;
import Me.Dordavik.Ranks.events.RanksEntityListener;
import Me.Dordavik.Ranks.events.RanksPlayerListener;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class: loads the data files into FH, opens the database (MySQL when config.yml enables it,
 * else SQLite) and registers the listeners.
 */
public class Ranks extends JavaPlugin {
	public static FileHandler FH;

	private Database db;

	public Database getDB() {
		return db;
	}

	@Override
	public void onEnable() {
		saveDefaultConfig();
		FH = new FileHandler(this);
		if (getConfig().getBoolean("MySQL.MySQL-Enabled")) {
			db = new MySQL(this);
		} else {
			db = new SQLite(this);
		}
		getServer().getPluginManager().registerEvents(new RanksBlockListener(this), this);
		getServer().getPluginManager().registerEvents(new RanksPlayerListener(this), this);
		getServer().getPluginManager().registerEvents(new RanksEntityListener(this), this);
		// Every 1200 ticks (one minute) each online player gets one more minute in Ranks_online.
		getServer().getScheduler().runTaskTimerAsynchronously(this, new Runnable() {

			@Override
			public void run() {
				for (Player player : getServer().getOnlinePlayers()) {
					getDB().addMinute(player.getName());
				}
			}
		}, 1200L, 1200L);
	}

	@Override
	public void onDisable() {
		db.disconnect();
		FH.saveAll();
	}

	/**
	 * Puts name, breaks and places where the text has +name, +break and +place.
	 */
	public static String InsertStrings(String text, String name, String breaks, String places) {
		return text.replace("+name", name).replace("+break", breaks).replace("+place", places);
	}

	/**
	 * The same with the player's name and break and place counts from ranks.dat.
	 */
	public static String InsertStrings(String text, Player player) {
		return InsertStrings(text, player.getName(), FH.getPropKey(player.getName(), 0), FH.getPropKey(player.getName(), 1));
	}
}
