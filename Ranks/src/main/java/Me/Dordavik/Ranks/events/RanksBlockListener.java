/*
 * Gates each block break or place on the player's stored exp. If allowed, it bumps one half of the
 * file-backed record, adds the block's value to exp, saves, and pushes the new totals to the
 * database, while the per-material tally goes to an async task a tick later. Sign edits read
 * scores from the database, not from the file store.
 */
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
 * Each player has a record "breakCount,placeCount" plus a separate exp total. The break handler
 * changes only the first field and the place handler only the second.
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
                // The required exp comes from the block-type entry looked up with argument 1 (the
                // place handler uses 2); below it, the break is undone and nothing is counted.
                if (Ranks.FH.getExpPropKey(name) < (Integer.parseInt(Ranks.FH.getBlockPropKey(Integer.toString(e.getBlock().getTypeId()), 1)))){
                    e.setCancelled(true);
                    player.sendMessage(Ranks.InsertStrings(Ranks.FH.getTextPropKey("TextafterCancel"), player));
                   return;
                   }
		String record = Ranks.FH.getPropKey(name);
		int exp = Ranks.FH.getExpPropKey(name);
                // The record must hold two comma-separated integers or the parse throws; split[1]
                // is written back unchanged.
                String[] split = record.split(",");
                int breakCount = Integer.parseInt(split[0]);
                // The exp added for this block is read with the one-argument lookup, not the
                // threshold above.
                int blockvalue = Integer.parseInt(Ranks.FH.getBlockPropKey(Integer.toString(e.getBlock().getTypeId())));
		Ranks.FH.setPropKey(player.getName(), Integer.toString(breakCount + 1)+","+split[1]);
		Ranks.FH.setExpPropKey(player.getName(), exp + blockvalue);
		final Material material = e.getBlock().getType();
		addBlockBreak(name, material);
		Ranks.FH.saveTick();
		// The database gets the values computed here, not a fresh read of the file store.
		parent.getDB().updatePlayerScore(name, exp + blockvalue, breakCount + 1, Integer.parseInt(split[1]));
		if((breakCount+blockvalue)%100 == 0)
			player.sendMessage(Ranks.InsertStrings(Ranks.FH.getTextPropKey("TextafterBreak"), player.getName(), Integer.toString(breakCount + 1), ""));
	}

	/**
	 * The per-material write runs as an async task one tick later, outside the event thread; both
	 * arguments are final so the Runnable can capture them.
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
                // Same gate as breaking, but the threshold lookup uses argument 2.
                if (Ranks.FH.getExpPropKey(name) < (Integer.parseInt(Ranks.FH.getBlockPropKey(Integer.toString(e.getBlock().getTypeId()), 2)))){
                    e.setCancelled(true);
                    player.sendMessage(Ranks.InsertStrings(Ranks.FH.getTextPropKey("TextafterCancel"), player));
                   return;
                   }
		String record = Ranks.FH.getPropKey(name);
		int exp = Ranks.FH.getExpPropKey(name);
                String[] split = record.split(",");
                int placeCount = Integer.parseInt(split[1]);
                int blockvalue = Integer.parseInt(Ranks.FH.getBlockPropKey(Integer.toString(e.getBlock().getTypeId())));
                Ranks.FH.setExpPropKey(player.getName(), exp + blockvalue);
		// Only the second field changes; split[0] keeps the stored break count.
		Ranks.FH.setPropKey(player.getName(), split[0]+","+Integer.toString(placeCount + 1));
		final Material material = e.getBlock().getType();
		addBlockPlace(name, material);
		Ranks.FH.saveTick();
		parent.getDB().updatePlayerScore(name, exp + blockvalue, Integer.parseInt(split[0]), placeCount + 1);
		if((placeCount+blockvalue)%100 == 0)
			player.sendMessage(Ranks.InsertStrings(Ranks.FH.getTextPropKey("TextafterPlace"), player.getName(), "", Integer.toString(placeCount + 1)));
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
		// The second line names the player whose database score fills the bottom two lines,
		// replacing whatever was typed there.
		if (e.getLine(0).trim().equalsIgnoreCase("[Ranks]")) {
			String name = e.getLine(1).trim();
			int[] score = parent.getDB().getPlayerScore(name);
			e.setLine(2, Integer.toString(score[1]));
			e.setLine(3, Integer.toString(score[2]));
		}
	}
}
