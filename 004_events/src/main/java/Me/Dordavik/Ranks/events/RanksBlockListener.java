package Me.Dordavik.Ranks.events;

import Me.Dordavik.Ranks.Ranks;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;

/**
 * Counts blocks broken and placed per player and material, and fills in score lines on signs
 * tagged "[Ranks]".
 */
public class RanksBlockListener implements Listener {

	Ranks parent;

	public RanksBlockListener(Ranks parent) {
		this.parent = parent;
	}

	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Player player = e.getPlayer();
		final String name = player.getName();
		final Material material = e.getBlock().getType();
		addBlockBreak(name, material);
		Ranks.FH.saveTick();
	}

	/**
	 * The name and material are read on the event thread. The database write runs one tick later
	 * on an async task, so the handler does not wait on it.
	 */
	public void addBlockBreak(final String playername, final Material material) {
		parent.getServer().getScheduler().runTaskLaterAsynchronously(parent, new Runnable() {

			@Override
			public void run() {
				parent.getDB().updatePlayerBreak(playername, material);
			}
		}, 1L);
	}

	@EventHandler
	public void onBlockPlace(BlockPlaceEvent e) {
		Player player = e.getPlayer();
		final String name = player.getName();
		final Material material = e.getBlock().getType();
		addBlockPlace(name, material);
		Ranks.FH.saveTick();
	}

	public void addBlockPlace(final String playername, final Material material) {
		parent.getServer().getScheduler().runTaskLaterAsynchronously(parent, new Runnable() {

			@Override
			public void run() {
				parent.getDB().updatePlayerPlace(playername, material);

			}
		}, 1L);
	}

	@EventHandler
	public void onSignChange(SignChangeEvent e) {
		// The tag on line 0 is trimmed and case-insensitive, and line 1 names the player. Lines 2
		// and 3 take score[1] and score[2], so the array needs at least three entries.
		if (e.getLine(0).trim().equalsIgnoreCase("[Ranks]")) {
			String name = e.getLine(1).trim();
			int[] score = parent.getDB().getPlayerScore(name);
			e.setLine(2, Integer.toString(score[1]));
			e.setLine(3, Integer.toString(score[2]));
		}
	}
}
