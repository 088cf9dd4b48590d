/*
 * Registers for entity death events, but the handler body is empty, so a death triggers no work.
 */
package Me.Dordavik.Ranks.events;

import Me.Dordavik.Ranks.Ranks;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;

public class RanksEntityListener implements Listener {
	/**
	 * Static, so each new listener replaces the shared plugin reference.
	 */
	public static Ranks Plugin;

	public RanksEntityListener(Ranks instance) {
		Plugin = instance;
	}
	
	@EventHandler
	public void onEntityDeath(EntityDeathEvent e){
	}
}
