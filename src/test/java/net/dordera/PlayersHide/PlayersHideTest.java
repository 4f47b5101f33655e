/*
 * JUnit tests drive the PlayersHide plugin through the stub server: after enabling it, they join
 * players into named worlds, run /phide, teleport or quit players, then check who can see whom,
 * the messages received, the database and the logged lines. Each test instance builds its own
 * server, plugin and log list. After each test the plugin is disabled, its timer cancelled, the
 * static upstate cleared and the playershide table dropped.
 */
package net.dordera.PlayersHide;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.*;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.*;

class PlayersHideTest {

	static final Logger logger = Logger.getLogger("PlayersHide");
	final List<String> log = new ArrayList<>();
	final Server server = new Server();
	final PlayersHide plugin = new PlayersHide();

	{
		// The logger is static, so each new instance replaces the previous test's filter;
		// returning the result of add, which is true for an ArrayList, lets records still be
		// published as well as collected.
		logger.setFilter(record -> log.add(record.getMessage()));
	}

	@AfterEach
	void disable() throws Exception {
		// Waiting first lets the asynchronous tasks started by the test finish before the plugin
		// is disabled and its table dropped.
		pause();
		plugin.onDisable();
		plugin.scheduler.cancel();
		PlayersHide.upstate.clear();
		database().executeUpdate("DROP TABLE IF EXISTS playershide");
	}

	Statement database() throws SQLException {
		// Opens a new connection on each call, using the plugin's own database settings.
		return DriverManager.getConnection(plugin.config.getString("database_url"), plugin.config.getString("database_user"), plugin.config.getString("database_password")).createStatement();
	}

	void phide(CommandSender sender, String... args) {
		plugin.getCommand("phide").execute(sender, "phide", args);
	}

	// Lets the async tasks and the timer run
	void pause() throws InterruptedException {
		Thread.sleep(500);
	}

	@Test
	void enableSavesConfigAndDisableClears() throws Exception {
		plugin.onEnable();
		assertTrue(new File("plugins/PlayersHide/config.yml").exists());
		assertEquals(List.of("Loaded fine!"), log);
		phide(server.join("Alex", "world"));
		plugin.onDisable();
		assertTrue(PlayersHide.hidecache.isEmpty() && CommandPHide.cooldown.isEmpty());
	}

	@Test
	void wrongDatabaseSettingsAreWarned() {
		plugin.config.put("database_password", "wrong");
		plugin.onEnable();
		assertEquals(List.of("DATABASE VALUES ARE INCORRECT", "Loaded fine!"), log);
		// Restored because disable() connects with plugin.config to drop the table.
		plugin.config.put("database_password", "playershide");
	}

	@Test
	void phideHidesOthersInListedWorldsOncePerCooldown() throws Exception {
		plugin.onEnable();
		Player alex = server.join("Alex", "world");
		Player steve = server.join("Steve", "world");
		Player bob = server.join("Bob", "world_nether");
		pause();
		phide(alex);
		phide(alex);
		assertFalse(alex.canSee(steve));
		assertTrue(steve.canSee(alex));
		// The first line is the join status, and the second /phide falls inside the cooldown.
		assertEquals(List.of("§7Players are §ashown.", "§cPlayers hidden.", "§cWait before using /phide again."), alex.messages);
		// In world_nether, /phide adds nothing to Bob's join status; Steve's extra argument and
		// the console sender both make the command fail, so Command.execute sends the usage text.
		phide(bob);
		phide(steve, "all");
		assertEquals(List.of("§7Players are §ashown."), bob.messages);
		assertEquals(List.of("§7Players are §ashown.", "/phide"), steve.messages);
		List<String> console = new ArrayList<>();
		phide(console::add);
		assertEquals(List.of("/phide"), console);
	}

	@Test
	void joinerIsHiddenFromHidersAndOtherWorlds() throws Exception {
		plugin.onEnable();
		Player alex = server.join("Alex", "world");
		phide(alex);
		Player steve = server.join("Steve", "world");
		Player bob = server.join("Bob", "world_nether");
		assertFalse(alex.canSee(steve));
		assertTrue(steve.canSee(alex));
		assertFalse(steve.canSee(bob) || bob.canSee(steve));
	}

	@Test
	void quitSavesTheChoiceThatTheNextJoinApplies() throws Exception {
		plugin.onEnable();
		Player steve = server.join("Steve", "world");
		Player alex = server.join("Alex", "world");
		Player bob = server.join("Bob", "world_nether");
		phide(alex);
		server.quit("Alex");
		// The pause lets the quit's save finish before the rejoin reads it back.
		pause();
		alex = server.join("Alex", "world");
		pause();
		assertFalse(alex.canSee(steve));
		phide(alex);
		assertTrue(alex.canSee(steve) && !alex.canSee(bob));
		assertEquals(List.of("§7Players are §chidden.", "§aPlayers shown."), alex.messages);
		server.quit("Alex");
		pause();
		assertFalse(database().executeQuery("SELECT * FROM playershide WHERE playershide = 1").next());
		alex = server.join("Alex", "world");
		pause();
		assertTrue(alex.canSee(steve));
	}

	@Test
	void worldChangeKeepsWorldsApartAndHidersHidden() throws Exception {
		plugin.onEnable();
		Player alex = server.join("Alex", "world");
		Player steve = server.join("Steve", "world");
		Player carl = server.join("Carl", "world");
		phide(alex);
		steve.teleport(server.getWorld("world_nether"));
		assertFalse(carl.canSee(steve) || steve.canSee(carl));
		alex.teleport(steve.getWorld());
		assertFalse(alex.canSee(steve));
		alex.teleport(carl.getWorld());
		steve.teleport(carl.getWorld());
		assertTrue(carl.canSee(steve) && steve.canSee(carl) && steve.canSee(alex));
		assertFalse(alex.canSee(steve) || alex.canSee(carl));
	}

}
