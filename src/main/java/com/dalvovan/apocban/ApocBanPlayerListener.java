package com.dalvovan.apocban;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

/**
 * Refuses login while a death ban is active.
 */
public class ApocBanPlayerListener implements Listener {

	public ApocBan plugin;

	public ApocBanPlayerListener(ApocBan instance) {
		plugin = instance;
	}

	@EventHandler
	public void onPlayerLogin(PlayerLoginEvent event) {

		Player player = event.getPlayer();

		// A missing entry reads as false, so there is no override.
		boolean override = plugin.players.getBoolean("Players."
				+ player.getName() + ".override");

		// Prepare the player for lynching (:
		// Checks to see if they're immune to being lynched by others.
		if (!(player.hasPermission("apocban.immune"))) {
			// Gets the last time the player died
			int lastdeath = plugin.players.getInt("Players." + player.getName()
					+ ".lastdeath");

			// Gets who killed the player
			String killer = plugin.players.getString("Players."
					+ player.getName() + ".killer");

			// Gets the time the killer last died
			int killersdeath = plugin.players.getInt("Players." + killer
					+ ".lastdeath");

			// The amount of time to ban the player
			int banDuration = 0;

			// * * * * * Permission Level 1 * * * * * //
			if (player.hasPermission("apocban.ban")) {
				if ("pve".equals(plugin.players.getString("Players." + player.getName()
						+ ".killer"))) {
					banDuration = plugin.config
							.getInt("settings.banduration.ban.pve");
				} else {
					banDuration = plugin.config
							.getInt("settings.banduration.ban.pvp");
				}
			}

			// * * * * * Permission Level 2 * * * * * //
			if (player.hasPermission("apocban.ban2")) {

				// Checked after apocban.ban, so ban2 durations win when a player has both. A
				// player with neither permission keeps banDuration 0 and is never refused.
				if ("pve".equals(plugin.players.getString("Players." + player.getName()
						+ ".killer"))) {
					banDuration = plugin.config
							.getInt("settings.banduration.ban2.pve");
				} else {
					banDuration = plugin.config
							.getInt("settings.banduration.ban2.pvp");
				}
			}

			// Seconds since the epoch, the same unit as the stored lastdeath.
			long currenttime = System.currentTimeMillis() / 1000L;

			// Still banned if the ban hasn't run out yet, the player died more
			// recently than their killer, and there is no admin override
			if ((currenttime - lastdeath) < banDuration
					&& lastdeath > killersdeath && !override) {
				// For example, 5400 seconds left formats as "00d, 01h, 30m, 00s".
				int remaining = (int) (banDuration - (currenttime - lastdeath));

				int seconds = remaining % 60;
				int minutes = (remaining % 3600) / 60;
				int hours = (remaining % 86400) / 3600;
				int days = remaining / 86400;

				String timeLeft = String.format("%02dd", days) + ", "
						+ String.format("%02dh", hours) + ", "
						+ String.format("%02dm", minutes) + ", "
						+ String.format("%02ds", seconds);

				if (killer.equals("pve")) {
					String banString = plugin.config.getString("settings.messages.pvedeath");
					banString = replace(banString, "$TIMELEFT", timeLeft);
					
					event.disallow(
									PlayerLoginEvent.Result.KICK_OTHER,
									banString);
				} else {
					String banString = plugin.config.getString("settings.messages.pvpdeath");
					banString = replace(banString, "$TIMELEFT", timeLeft);
					banString = replace(banString, "$KILLER", killer);
					event.disallow(
									PlayerLoginEvent.Result.KICK_OTHER,
									banString);
				}
			} else {
				// A player who is let in has players.yml saved.
				plugin.savePlayers();
			}
		}
	}

	/**
	 * Replaces every non-overlapping occurrence from left to right. Inserted text is not scanned
	 * again.
	 */
	private String replace(String source, String pattern, String replace) {
		int s = 0;
		int e = 0;
		StringBuffer result = new StringBuffer();

		while ((e = source.indexOf(pattern, s)) >= 0) {
			result.append(source.substring(s, e));
			result.append(replace);
			s = e + pattern.length();
		}
		result.append(source.substring(s));
		return result.toString();
	}
}
