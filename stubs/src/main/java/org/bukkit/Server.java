/*
 * Loads the one plugin named by the class loader's plugin.yml and enables it. Each typed line then
 * becomes a Bukkit event sent through its PluginManager, followed by one scheduler tick, or n
 * ticks for "tick n". Unlike Bukkit, getOnlinePlayers returns every player that any line has
 * named, each starting at (0,64,0), and no player ever leaves.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for a Bukkit server: it loads one plugin, fires events from typed lines and runs
 * scheduled tasks by ticks. Start it with the plugin jar as its argument and type lines such as
 * "break alice STONE"; "stop" or the end of input disables the plugin.
 */
public class Server {
    static final String USAGE = "usage: break|place <player> <MATERIAL> | sign <player> <x> <y> <z> <SIGN_POST|WALL_SIGN> <line0> <line1>"
            + " | move <player> <x> <y> <z> | exp <player> <amount> | tick <n> | stop";

    private final File dir;
    private final PrintStream out;
    private final World world;
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private JavaPlugin plugin;

    /** dir holds the plugins folder; out receives what players are sent and what signs show. */
    public Server(File dir, PrintStream out) {
        this.dir = dir;
        this.out = out;
        this.world = new World(out);
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        server.load(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.type(line);
        }
        server.stop();
    }

    /**
     * Loads the plugin that plugin.yml names from the loader, and enables it; an error is reported,
     * as on a server.
     */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(dir, "plugins/" + description.getName()));
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return plugin;
    }

    public void stop() {
        try {
            plugin.onDisable();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** The players the server has made. */
    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, new Location(world, 0, 64, 0)));
    }

    /** Carries out one typed line, then advances one tick ("tick n" advances n). */
    public void type(String line) {
        String[] w = line.trim().split("\\s+");
        int ticks = 1;
        try {
            if (w[0].equals("tick") && w.length == 2) {
                ticks = Integer.parseInt(w[1]);
            } else if ((w[0].equals("break") || w[0].equals("place")) && w.length == 3) {
                Player player = player(w[1]);
                // The block broken or placed is always the one east of the player's foot block,
                // not a block the player chose as in Bukkit.
                Block block = player.getLocation().getBlock().getRelative(BlockFace.EAST);
                block.setType(Material.valueOf(w[2]));
                BlockEvent event = w[0].equals("break") ? new BlockBreakEvent(block, player) : new BlockPlaceEvent(block, player);
                pluginManager.callEvent(event);
                if (event.isCancelled()) {
                    out.println("cancelled");
                }
                // A break that went through and a refused place leave AIR.
                if (event.isCancelled() != w[0].equals("break")) {
                    block.setType(Material.AIR);
                }
            } else if (w[0].equals("sign") && w.length == 8) {
                Block block = world.getBlockAt(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                Material type = Material.valueOf(w[5]);
                if (type != Material.SIGN_POST && type != Material.WALL_SIGN) {
                    throw new IllegalArgumentException(w[5]);
                }
                SignChangeEvent event = new SignChangeEvent(block, player(w[1]), new String[] {w[6], w[7], "", ""});
                block.setType(type);
                pluginManager.callEvent(event);
                block.setLines(event.getLines());
            } else if (w[0].equals("move") && w.length == 5) {
                Player player = player(w[1]);
                Location to = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                pluginManager.callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
                player.setLocation(to);
            } else if (w[0].equals("exp") && w.length == 3) {
                pluginManager.callEvent(new PlayerExpChangeEvent(player(w[1]), Integer.parseInt(w[2])));
            } else {
                throw new IllegalArgumentException(Arrays.toString(w));
            }
        } catch (IllegalArgumentException e) {
            out.println(USAGE);
            return;
        }
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }
}
