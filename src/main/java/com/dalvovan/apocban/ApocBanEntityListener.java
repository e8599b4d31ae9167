/*
 * Records each player death in the plugin's players data and kicks the dead player shortly after.
 * onEntityDeath finds the killer from the last damage cause, either a player hit or a player-shot
 * arrow, then writes the killer name or "pve", appends the victim to the killer's victims list,
 * resets the override and stamps lastdeath in seconds. The login listener later reads these
 * entries to decide whether to refuse the player.
 */
package com.dalvovan.apocban;

import java.util.LinkedList;
import java.util.List;

import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;

public class ApocBanEntityListener implements Listener {

	/**
	 * Static, so every listener shares whichever plugin instance was passed to the most recent
	 * constructor.
	 */
	public static ApocBan plugin;
	public String kickmsg;

	/**
	 * Kept between events, so killer is reset to null at the start of each player death.
	 */
	Player killer;
	Player deadPlayer;

	public ApocBanEntityListener(ApocBan instance) {
		plugin = instance;
	}

	@EventHandler
	public void onEntityDeath(EntityDeathEvent event) {
		
		if (event.getEntity() instanceof Player) {
			killer = null;
			deadPlayer = (Player) event.getEntity();

			System.out.println();
			if (event.getEntity().getLastDamageCause() instanceof EntityDamageByEntityEvent) {
				EntityDamageByEntityEvent damageEvent = (EntityDamageByEntityEvent) event.getEntity().getLastDamageCause();
				// An arrow only counts as PvP when its shooter is a player; skeleton arrows leave
				// killer null.
				if (damageEvent.getDamager() instanceof Arrow) {
					Arrow damageArrow = (Arrow) damageEvent.getDamager();

					if (damageArrow.getShooter() instanceof Player) {
						killer = (Player) damageArrow.getShooter();
					}
				}
				if (damageEvent.getDamager() instanceof Player) {
					killer = (Player) damageEvent.getDamager();
				}
			}

			// If a player killed them (killing yourself counts as a PvE death)
			if (killer != null) {
				// Killing yourself, for example with your own arrow, is stored as "pve" and adds
				// no victim.
				if (killer == deadPlayer) {
					plugin.players.set("Players." + deadPlayer.getName()
							+ ".killer", "pve");
					kickmsg = plugin.config
							.getString("settings.messages.onkickbypve");
				} else {
					plugin.players.set("Players." + deadPlayer.getName()
							+ ".killer", killer.getName());
					List<String> victimList = plugin.players
							.getStringList("Players." + killer.getName()
									+ ".victims");
					if (victimList == null) {
						victimList = new LinkedList<String>();
					}
					victimList.add(deadPlayer.getName());
					plugin.players.set("Players." + killer.getName()
							+ ".victims", victimList);
					kickmsg = plugin.config
							.getString("settings.messages.onkickbypvp");
				}

				// Clears the victims of the dead player.
				plugin.players.set(
						"Players." + deadPlayer.getName() + ".victims", null);
			} else {
				plugin.players.set("Players." + deadPlayer.getName()
						+ ".killer", "pve");
				kickmsg = plugin.config.getString("settings.messages.onkickbypve");
			}

			// No he doesn't have an admin override now ya' dingus
			plugin.players.set("Players." + deadPlayer.getName() + ".override",
					false);

			// Seconds since January 1st, 1970. Used to compare the death to the
			// current time of the server.
			plugin.players.set("Players." + deadPlayer.getName() + ".lastdeath",
					(int) (System.currentTimeMillis() / 1000L));
			
			// Kicks player shortly after with the defined kickmessage
			final Player toKick = deadPlayer;
			// Copied into finals because later deaths overwrite kickmsg and deadPlayer before the
			// task runs.
			final String message = kickmsg;
			// Delay is 15 server ticks.
			plugin.getServer().getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
				public void run() {
					toKick.kickPlayer(message);
				}
			}, 15L);
		}
		// Runs for every entity death, not only players.
		plugin.savePlayers();
	}
}
