// Stand-in for the Bukkit API's Player: what is sent to or done with the
// player is printed, as the stand-in server shows it.
package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Player extends Entity implements OfflinePlayer, CommandSender {
	private final String name;
	private final PrintStream out;
	private Collection<String> permissions = List.of();

	public Player(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only listed names count; Bukkit also applies permission defaults.
	 */
	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public void setPermissions(Collection<String> held) {
		permissions = held;
	}

	public void kickPlayer(String message) {
		out.println(name + " kicked: " + message);
	}

	public void sendMessage(String message) {
		out.println("to " + name + ": " + message);
	}
}
