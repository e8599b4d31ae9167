// Stand-in for the Bukkit API's Server and for the Minecraft server that loads
// the plug-in: no game runs, main takes one happening a line from standard
// input (join, kill, shoot, die, as, stop, or a console command; see README).
package org.bukkit;

import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	// Every player met, one object a name
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final PrintStream out;
	private final JavaPlugin plugin;

	// Loads the plug-in that plugin.yml names, with its data folder in
	// pluginsFolder, and enables it
	public Server(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
		this.out = out;
		PluginDescriptionFile description = new PluginDescriptionFile(
				Server.class.getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(description, this, new File(pluginsFolder, description.getName()));
		plugin.onEnable();
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new File("plugins"), System.out);
		Scanner in = new Scanner(System.in);
		while (server.handle(in.hasNextLine() ? in.nextLine() : "stop")) {
		}
	}

	// Carries out one line of input, then the scheduled tasks; false on stop
	public boolean handle(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0]) {
			case "stop":
				plugin.onDisable();
				return false;
			case "join":
				Player player = player(words[1]);
				player.setPermissions(Arrays.asList(words).subList(2, words.length));
				PlayerLoginEvent login = new PlayerLoginEvent(player);
				pluginManager.callEvent(login);
				out.println(words[1] + (login.getResult() == PlayerLoginEvent.Result.ALLOWED ? " joined"
						: " refused: " + login.getKickMessage()));
				break;
			case "kill":
				die(words[1], player(words[2]));
				break;
			case "shoot":
				die(words[1], new Arrow(player(words[2])));
				break;
			case "die":
				die(words[1], null);
				break;
			case "as":
				command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
				break;
			default:
				command(out::println, words);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		scheduler.runTasks();
		return true;
	}

	private Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, out));
	}

	private void die(String name, Entity damager) throws ReflectiveOperationException {
		Player dead = player(name);
		dead.setLastDamageCause(damager == null ? null : new EntityDamageByEntityEvent(damager));
		pluginManager.callEvent(new EntityDeathEvent(dead));
	}

	private void command(CommandSender sender, String[] words) {
		Map<String, Object> command = plugin.getDescription().getCommands().get(words[0]);
		if (command == null) {
			sender.sendMessage("Unknown command " + words[0]);
		} else if (!plugin.onCommand(sender, new Command(words[0]), words[0],
				Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage(String.valueOf(command.get("usage")));
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/**
	 * Only players named in input since this server started; Bukkit also returns players known
	 * from earlier runs.
	 */
	public OfflinePlayer[] getOfflinePlayers() {
		return players.values().toArray(new OfflinePlayer[0]);
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}
}
