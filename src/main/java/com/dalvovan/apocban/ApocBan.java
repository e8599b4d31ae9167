package com.dalvovan.apocban;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point. It loads config.yml and players.yml into the config and players fields,
 * which both listeners read and change directly.
 */
public class ApocBan extends JavaPlugin {

	File configFile; // config.yml, FileConfiguration
	File playersFile; // players.yml, FileConfiguration

	// The Yaml files we're going to use
	FileConfiguration config;
	FileConfiguration players;

	// Log shit into the console
	Logger log = Logger.getLogger("Minecraft");

	// Player listener (for when they join)
	private final ApocBanPlayerListener playerListener = new ApocBanPlayerListener(
			this);

	// Entity listener (for when they die)
	private final ApocBanEntityListener entityListener = new ApocBanEntityListener(
			this);

	// When the plugin is disabled
	public void onDisable() {
		PluginDescriptionFile pdfFile = this.getDescription();
		this.log.info("[ApocBan] " + pdfFile.getName() + "v."
				+ pdfFile.getVersion() + " for " + pdfFile.getWebsite()
				+ " disabled.");
	}

	// When the plugin is enabled
	public void onEnable() {
		// Configuration is loaded before the listeners are registered, because their handlers read
		// the players and config fields.
		this.loadConfiguration();

		PluginDescriptionFile pdfFile = this.getDescription();
		PluginManager pm = this.getServer().getPluginManager();

		pm.registerEvents(playerListener, this);
		pm.registerEvents(entityListener, this);

		this.log.info("[ApocBan] " + pdfFile.getName() + "v."
				+ pdfFile.getVersion() + " for " + pdfFile.getWebsite()
				+ " enabled.");

	}

	/**
	 * /apocban unban <name> sets the override flag for a player who already has an entry. It
	 * returns false, so Bukkit shows the usage text, when there are fewer than two arguments or
	 * the subcommand is not exactly "unban" (case-sensitive).
	 */
	public boolean onCommand(CommandSender sender, Command command,
			String label, String[] args) {
		// * * * * * /apocban unban * * * * * //
		if (command.getName().equalsIgnoreCase("apocban")) {

			if (args.length >= 2) {
				if (args[0].equals("unban")) {
					OfflinePlayer p = fixedGetOffline(args[1]);
					if (p != null) {
						// The key uses the matched player's stored name, not the typed prefix, so
						// "ste" finds the entry for "Steve".
						if (players.contains("Players." + p.getName())) {
							players.set("Players." + p.getName() + ".override",
									true);
							try {
								players.save(playersFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
							sender.sendMessage("Successfully unbanned player "
									+ p.getName());
						} else {
							sender.sendMessage("There is no entry for player "
									+ p.getName());
						}
					} else {
						sender.sendMessage("No such player " + args[1]);
					}

					return true;
				}
			}
			return false;
			// * * * * * /victims * * * * * //
		} else if (command.getName().equalsIgnoreCase("victims")) {
			if (!(sender instanceof Player)) {
				sender.sendMessage("Only players have victims");
				return true;
			}
			Player p = (Player) sender;
			List<String> victims = players.getStringList("Players."
					+ p.getName() + ".victims");
			String victimString = "";
			if (!victims.isEmpty()) {
				for (String s : victims) {
					// The separator is only added before the second and later names, so the list
					// reads "a, b, c".
					victimString = victimString
							+ (victimString.isEmpty() ? "" : ", ") + s;
				}
			} else {
				victimString = victimString + "No victims";
			}
			sender.sendMessage("Current victims: " + victimString);
			return true;
		}
		return false;
	}

	// Sets up the configuration files
	public void loadConfiguration() {
		// Does the plugin directory for apocban exist?
		if (!getDataFolder().exists()) {
			// If the folder doesn't exist, create it.
			getDataFolder().mkdirs();
			this.log.info("[ApocBan] Created plugin folder");
		}
		// Config files
		// Config file is for settings, such as ban duration, ban messages,
		// etc.
		configFile = new File(getDataFolder(), "config.yml");

		// Players file is for individual player data, such as who killed them,
		// how long ago they've died, and their victims
		playersFile = new File(getDataFolder(), "players.yml");

		// Defines the config and players classes for loading/editing
		config = new YamlConfiguration();
		players = new YamlConfiguration();

		// Loads the information from the yml files
		loadYamls();

		// Below are the defaults for the values inside of config.yml, used
		// when they are missing.
		// Ban messages (If players are banned, this is what kicks/boots/minces
		// them)
		config.addDefault("settings.messages.pvpdeath",
				"$TIMELEFT until unban. If $KILLER dies, you will be unbanned.");
		config.addDefault("settings.messages.pvedeath",
				"$TIMELEFT until unban.");
		// On kick messages (This is what's said when players die)
		config.addDefault("settings.messages.onkickbypvp",
				"You may rejoin once your ban has expired or your death has been avenged.");
		config.addDefault("settings.messages.onkickbypve",
				"You may rejoin once your ban has expired.");
		// Seconds to ban a player (Default is 6 hours, or 21600)
		config.addDefault("settings.banduration.ban.pvp", 21600);
		// 10800 seconds is 3 hours.
		config.addDefault("settings.banduration.ban.pve", 10800);

		// ban2 durations are used instead of the ban ones for players with apocban.ban2. 5400
		// seconds is 90 minutes and 2700 seconds is 45 minutes.
		config.addDefault("settings.banduration.ban2.pvp", 5400);
		config.addDefault("settings.banduration.ban2.pve", 2700);
		// Writes the values to config.yml
		config.options().copyDefaults(true);
		// With copyDefaults on, any missing default keys are written into config.yml.
		saveConfig();
	}

	/**
	 * A failed write is only printed. The in-memory data stays as it is.
	 */
	public void savePlayers() {
		try {
			players.save(playersFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void saveConfig() {
		try {
			config.save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A missing file is not an error: its configuration stays empty, and config falls back to the
	 * defaults added afterwards.
	 */
	public void loadYamls() {
		try {
			if (configFile.exists())
				config.load(configFile);
			if (playersFile.exists())
				players.load(playersFile);
		} catch (Exception e) {
			// Stops the plugin, so nothing is saved over the unread file
			throw new IllegalStateException(
					"[ApocBan] Could not read config.yml or players.yml", e);
		}
	}

	/**
	 * Case-insensitive prefix search over known players. The shortest matching name wins. For
	 * example, "ste" with Steve (delta 2) and Stephanie (delta 6) gives Steve. An exact match
	 * stops the search. On a tie, the first player found is kept. Players with no name are
	 * skipped. Returns null if nothing matches.
	 */
	public OfflinePlayer fixedGetOffline(String name) {
		OfflinePlayer[] players = this.getServer().getOfflinePlayers();

		OfflinePlayer found = null;
		String lowerName = name.toLowerCase();
		int delta = Integer.MAX_VALUE;
		for (OfflinePlayer player : players) {
			if (player.getName() != null
					&& player.getName().toLowerCase().startsWith(lowerName)) {
				int curDelta = player.getName().length() - lowerName.length();
				if (curDelta < delta) {
					found = player;
					delta = curDelta;
				}
				if (curDelta == 0) {
					break;
				}
			}
		}
		return found;
	}
}
