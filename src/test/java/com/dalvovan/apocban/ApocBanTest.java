/*
 * Runs the plug-in end to end: run() starts the stub server on first use, which loads the plug-in
 * into the test's plugins folder, feeds it console lines and returns all that was printed.
 * Assertions then check that output and the YAML files the plug-in wrote under ApocBan/. Within a
 * test, server stays set between run calls, so bans and victims carry over from one call to the
 * next. Setting server to null after stop makes the next run load the plug-in again from the files
 * on disk. Kick messages count down in seconds while the test runs, so they are matched by regex.
 */
package com.dalvovan.apocban;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Loads ApocBan from plugin.yml through the stand-in server, and feeds it
// lines as the server's console takes them
class ApocBanTest {

	/**
	 * JUnit gives each test method a new empty folder, so every test starts with no config.yml or
	 * players.yml.
	 */
	@TempDir
	File plugins;

	ByteArrayOutputStream out = new ByteArrayOutputStream();
	Server server;

	// Starts the server when none runs, and gives back what the lines print
	String run(String... lines) throws Exception {
		if (server == null) {
			server = new Server(plugins, new PrintStream(out, true));
		}
		// Clearing the buffer makes the result hold only this call's lines, not those of earlier
		// calls.
		out.reset();
		for (String line : lines) {
			server.handle(line);
		}
		// Line endings become "\n" so the expected strings hold on any platform.
		return out.toString().replace(System.lineSeparator(), "\n");
	}

	File file(String name) {
		// The stub server names the data folder after plugin.yml's name, so this path depends on
		// that name being ApocBan.
		return new File(plugins, "ApocBan/" + name);
	}

	YamlConfiguration yaml(String name) throws Exception {
		YamlConfiguration yaml = new YamlConfiguration();
		yaml.load(file(name));
		return yaml;
	}

	void assertMatches(String regex, String actual) {
		// The actual text is the failure message, so a failed match shows the whole output.
		assertTrue(actual.matches(regex), actual);
	}

	@Test
	void enableWritesDefaultsAndKeepsEditedConfig() throws Exception {
		// No lines are given; this only starts the server, whose onEnable writes the default
		// config.yml.
		run();
		assertEquals(21600, yaml("config.yml").getInt("settings.banduration.ban.pvp"));
		run("stop");
		// Without this, the next run would reuse the stopped server and never read the edited
		// file.
		server = null;
		Files.writeString(file("config.yml").toPath(),
				Files.readString(file("config.yml").toPath()).replace("pve: 10800", "pve: 60"));
		// With pve at 60 seconds, the wait starts at 00m 60s shown as 01m, 00s, and drops to 00m,
		// 59s a second later, hence 0[01]m; (?s) lets .* cross the kick line printed first.
		assertMatches("(?s).*Zed refused: 00d, 00h, 0[01]m, \\d\\ds until unban\\.\n",
				run("die Zed", "join Zed apocban.ban"));
		// The edited value survives a restart, so defaults only fill missing paths.
		assertEquals(60, yaml("config.yml").getInt("settings.banduration.ban.pve"));
	}

	@Test
	void pvpDeathByHandAndArrowBansUntilKillerDies() throws Exception {
		String avenged = "You may rejoin once your ban has expired or your death has been avenged.";
		// "kill Zed Mia" is Zed killed by Mia; "shoot Kip Mia" is Kip killed by Mia's arrow.
		assertEquals("Zed kicked: " + avenged + "\n", run("kill Zed Mia"));
		assertEquals("Kip kicked: " + avenged + "\n", run("shoot Kip Mia"));
		// The pvp default of 21600 seconds is 6 hours, which shows as 06h only in its first second
		// and as 05h, 59m after that.
		assertMatches("Kip refused: 00d, 0[56]h, \\d\\dm, \\d\\ds until unban\\. If Mia dies, you will be unbanned\\.\n",
				run("join Kip apocban.ban"));
		assertEquals("Mia", yaml("players.yml").getString("Players.Zed.killer"));
		assertEquals(List.of("Zed", "Kip"), yaml("players.yml").getStringList("Players.Mia.victims"));
		assertEquals("to Mia: Current victims: Zed, Kip\n", run("as Mia victims"));
		// The killer's death avenges them, and clears the killer's victims
		run("kill Mia Bob");
		assertEquals("Zed joined\nto Mia: Current victims: No victims\n",
				run("join Zed apocban.ban", "as Mia victims"));
	}

	@Test
	void otherDeathsAndSuicideArePve() throws Exception {
		String kicked = "Zed kicked: You may rejoin once your ban has expired.\n";
		// A death with no damager and a kill by oneself both count as pve.
		assertEquals(kicked + kicked, run("die Zed", "kill Zed Zed"));
		assertEquals("pve", yaml("players.yml").getString("Players.Zed.killer"));
		// The pve default of 10800 seconds is 3 hours, so 02h or 03h depending on elapsed time.
		assertMatches("Zed refused: 00d, 0[23]h, \\d\\dm, \\d\\ds until unban\\.\n", run("join Zed apocban.ban"));
		assertEquals("to Zed: Current victims: No victims\n", run("as Zed victims"));
	}

	@Test
	void loginRules() throws Exception {
		run("kill Zed Mia");
		// Without apocban.ban the ban is not enforced, and apocban.immune lets Zed in even with
		// it.
		assertEquals("Zed joined\nZed joined\n", run("join Zed", "join Zed apocban.immune apocban.ban"));
		// ban2 durations rule over ban
		assertMatches("Zed refused: 00d, 01h, [23][09]m, \\d\\ds until unban\\..*\n",
				run("join Zed apocban.ban apocban.ban2"));
	}

	@Test
	void bansInPlayersYmlAreReadWithoutConfigAndRunOut() throws Exception {
		// Seconds since the epoch, the unit of lastdeath in players.yml.
		long now = System.currentTimeMillis() / 1000L;
		// An empty name gives the data folder itself; it must exist before players.yml is written
		// there.
		file("").mkdirs();
		// A players.yml that can't be read stops the plug-in and is kept
		Files.writeString(file("players.yml").toPath(), "Players: [\n");
		// The exception comes from onEnable inside the Server constructor, which run calls outside
		// handle's catch, so it reaches the test; server stays null and the next run loads again.
		assertThrows(IllegalStateException.class, () -> run("die Zed"));
		assertEquals("Players: [\n", Files.readString(file("players.yml").toPath()));
		// Old died 10801 seconds ago, one past the 10800 pve default, so his ban is over; New has
		// 800 seconds left, 13m 20s, which shows as 12m or 13m.
		Files.writeString(file("players.yml").toPath(), "Players:\n"
				+ "  Old: {killer: pve, lastdeath: " + (now - 10801) + "}\n"
				+ "  New: {killer: pve, lastdeath: " + (now - 10000) + "}\n");
		assertMatches("Old joined\nNew refused: 00d, 00h, 1[23]m, \\d\\ds until unban\\.\n",
				run("join Old apocban.ban", "join New apocban.ban"));
		assertEquals(10800, yaml("config.yml").getInt("settings.banduration.ban.pve"));
	}

	@Test
	void unbanCommand() throws Exception {
		// Joining makes Kip a player the server knows who has no entry; Bob is never met.
		run("join Kip", "kill Zed Mia");
		// The lower-case start "ze" is enough to find Zed.
		assertEquals("Successfully unbanned player Zed\nZed joined\n", run("apocban unban ze", "join Zed apocban.ban"));
		assertEquals("There is no entry for player Kip\nNo such player Bob\n",
				run("apocban unban Kip", "apocban unban Bob"));
		// A missing name and an unknown subcommand both make onCommand return false, so the usage
		// from plugin.yml is printed.
		assertEquals("/apocban unban <player>\n/apocban unban <player>\n", run("apocban unban", "apocban ban Zed"));
		// The next death ends the override
		run("die Zed");
		assertMatches("Zed refused: .*\n", run("join Zed apocban.ban"));
	}
}
