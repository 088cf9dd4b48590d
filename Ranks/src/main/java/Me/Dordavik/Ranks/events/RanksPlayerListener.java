/*
 * Sends each player's movement distance and exp gains to the database, and on every move refreshes
 * nearby [Ranks] signs from database scores. At the player's block and the two above it, it scans
 * from the block itself out to five blocks in each of eight horizontal directions.
 */
package Me.Dordavik.Ranks.events;

import Me.Dordavik.Ranks.Ranks;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.Sign;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerMoveEvent;

public class RanksPlayerListener implements Listener {

	/**
	 * Static, so every instance shares the plugin last passed to the constructor.
	 */
	public static Ranks Plugin;

	public RanksPlayerListener(final Ranks instance) {
		Plugin = instance;
	}
	BlockFace[] faces = { BlockFace.NORTH, // -Z
	BlockFace.SOUTH, // +Z
	BlockFace.EAST, // +X
	BlockFace.WEST, // -X
	BlockFace.NORTH_EAST, // +X -Z
	BlockFace.NORTH_WEST, // -X -Z
	BlockFace.SOUTH_EAST, // +X +Z
	BlockFace.SOUTH_WEST, // -X +Z
	};

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e) {
		// Computed on the event thread and captured by the async task, which runs one tick later.
		double distance = e.getFrom().distance(e.getTo());
		Plugin.getServer().getScheduler().runTaskLaterAsynchronously(Plugin, new Runnable() {

			@Override
			public void run() {
				Plugin.getDB().addDistance(e.getPlayer().getName(), distance);
				}
		}, 1L);
		Block locBlock = e.getPlayer().getLocation().getBlock();
		Block slocBlock = locBlock.getRelative(BlockFace.UP);
		Block tlocBlock = slocBlock.getRelative(BlockFace.UP);
		for (int face = 0; face < faces.length; face++) {
			// Step 0 is the centre block, tested once per direction. The else-if order edits only
			// the lowest matching level at each face and step, and the feet level checks sign
			// posts only.
			for (int step = 0; step < 6; step++) {
				if (locBlock.getRelative(faces[face], step).getType() == Material.SIGN_POST) {
					editSign(locBlock, face, step);

				} else if ((slocBlock.getRelative(faces[face], step).getType() == Material.WALL_SIGN) || (slocBlock.getRelative(faces[face], step).getType() == Material.SIGN_POST)) {
					editSign(slocBlock, face, step);
				} else if ((tlocBlock.getRelative(faces[face], step).getType() == Material.WALL_SIGN) || (tlocBlock.getRelative(faces[face], step).getType() == Material.SIGN_POST)) {
					editSign(tlocBlock, face, step);
				}
			}
		}
	}

	@EventHandler
	public void onPlayerExpChange(PlayerExpChangeEvent e) {
		Plugin.getDB().addExp(e.getPlayer().getName(), e.getAmount());
	}

	public void editSign(Block locBlock, int face, int step) {
		// The cast holds because callers only pass positions whose type is a sign.
		Sign sign = (Sign) locBlock.getRelative(faces[face], step).getState();
		if (sign.getLine(0).trim().equalsIgnoreCase("[Ranks]")) {
			String name = sign.getLine(1).trim();
			int[] score = Plugin.getDB().getPlayerScore(name);
			sign.setLine(2, Integer.toString(score[1]));
			sign.setLine(3, Integer.toString(score[2]));
			// Writes the changed lines from this state snapshot back to the block.
			sign.update();
		}
	}
}
