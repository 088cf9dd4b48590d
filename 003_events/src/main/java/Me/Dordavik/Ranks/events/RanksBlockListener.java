package Me.Dordavik.Ranks.events;

import Me.Dordavik.Ranks.Ranks;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.block.SignChangeEvent;

/**
 * Each player has a record "breakCount,placeCount" plus a separate exp total. The break handler
 * changes only the first field and the place handler only the second.
 */
public class RanksBlockListener implements Listener {
     Ranks parent;
    

    public RanksBlockListener(Ranks instance){
        parent = instance;
    }
    
	//break a block to increase amount
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e){
		Player player = e.getPlayer();
		String name = player.getName();
                // A player whose exp is below this block type's break threshold is refused.
                // Returning here leaves both counts and exp unchanged.
                if (Ranks.FH.getExpPropKey(name) < (Integer.parseInt(Ranks.FH.getBlockPropKey(Integer.toString(e.getBlock().getTypeId()), 1)))){
                    e.setCancelled(true);
                    player.sendMessage(Ranks.InsertStrings(Ranks.FH.getTextPropKey("TextafterCancel"), player));
                   return;
                   }
		String test = Ranks.FH.getPropKey(name);
		int test2 = Ranks.FH.getExpPropKey(name);
                String[] split = test.split(",");
                int Playercount = Integer.parseInt(split[0]);
                int blockvalue = Integer.parseInt(Ranks.FH.getBlockPropKey(Integer.toString(e.getBlock().getTypeId())));
		Ranks.FH.setPropKey(player.getName(), Integer.toString(Playercount + 1)+","+split[1]);
		Ranks.FH.setExpPropKey(player.getName(), test2 + blockvalue);
		Ranks.FH.saveTick();
		// Uses the count from before this break. For example, 98 breaks and a block value of 2
		// give 100, so the message is sent.
		if(((Playercount)+blockvalue)%100 == 0)
			player.sendMessage(Ranks.InsertStrings(Ranks.FH.getTextPropKey("TextafterBreak"), player.getName(), Integer.toString(Playercount + 1), ""));
		
	}

	//place a block to increase amount
    @EventHandler
	public void onBlockPlace(BlockPlaceEvent e){
            int Playercount = 24;
		Player player = e.getPlayer();
		String name = player.getName();
                String[] split = null;
                split = new String[2];
                int blockvalue = 0;
                // Same gate as breaking, but the threshold is read with 2 instead of 1.
                if (Ranks.FH.getExpPropKey(name) < (Integer.parseInt(Ranks.FH.getBlockPropKey(Integer.toString(e.getBlock().getTypeId()), 2)))){
                    e.setCancelled(true);
                    player.sendMessage(Ranks.InsertStrings(Ranks.FH.getTextPropKey("TextafterCancel"), player));
                   return;
                   }
		String test = Ranks.FH.getPropKey(name);
		int test2 = Ranks.FH.getExpPropKey(name);
                split = test.split(",");
                Playercount = Integer.parseInt(split[1]);
                blockvalue = Integer.parseInt(Ranks.FH.getBlockPropKey(Integer.toString(e.getBlock().getTypeId())));
                Ranks.FH.setExpPropKey(player.getName(), test2 + blockvalue);
		// Rewrites only the place field and keeps the break count from split[0].
		Ranks.FH.setPropKey(player.getName(), split[0]+","+Integer.toString(Playercount + 1));
		Ranks.FH.saveTick();
		if(((Playercount)+blockvalue)%100 == 0)
			player.sendMessage(Ranks.InsertStrings(Ranks.FH.getTextPropKey("TextafterPlace"), player.getName(), "", Integer.toString(Playercount + 1)));

	}

	//sign creation
	@EventHandler
	public void onSignChange(SignChangeEvent e){
		// Line 0 marks the sign and line 1 names the player whose record fills lines 2 and 3.
		if(e.getLine(0).trim().equalsIgnoreCase("[Ranks]")){
			String name = e.getLine(1).trim();
                        e.setLine(2, Ranks.FH.getPropKey(name, 0));
                        e.setLine(3, Ranks.FH.getPropKey(name, 1));

		}
	}
}
