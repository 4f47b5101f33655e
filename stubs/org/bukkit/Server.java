// Stand-in for the Bukkit API; its main() plays the host.
package org.bukkit;

import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.ConcurrentSkipListMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

	final Map<String, Player> players = new ConcurrentSkipListMap<>();
	final Map<String, World> worlds = new HashMap<>();
	final List<Listener> listeners = new ArrayList<>();

	public static void main(String[] args) throws Exception {
		Server server = new Server();
		JavaPlugin plugin = (JavaPlugin) Class.forName(new Yaml().<Map<String, String>>load(Server.class.getResourceAsStream("/plugin.yml")).get("main")).getConstructor().newInstance();
		plugin.onEnable();
		Scanner in = new Scanner(System.in);
		while (in.hasNextLine()) {
			String[] words = in.nextLine().split(" ");
			switch (words[0]) {
				case "join" -> server.join(words[1], words[2]);
				case "phide" -> plugin.getCommand("phide").execute(Bukkit.getPlayer(words[1]), "phide", Arrays.copyOfRange(words, 2, words.length));
				case "world" -> Bukkit.getPlayer(words[1]).teleport(server.getWorld(words[2]));
				case "quit" -> server.quit(words[1]);
			}
			Thread.sleep(500);
			for (Player player : server.getOnlinePlayers()) {
				System.out.println(player.getName() + " sees " + server.getOnlinePlayers().stream().filter(other -> other != player && player.canSee(other)).map(Player::getName).toList());
			}
		}
		plugin.onDisable();
	}

	public Server() {
		Bukkit.server = this;
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}

	/**
	 * Creates an unknown world on demand, where Bukkit returns null instead.
	 */
	public World getWorld(String name) {
		return worlds.computeIfAbsent(name, World::new);
	}

	public Server getPluginManager() {
		return this;
	}

	/**
	 * The plugin argument is ignored.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	public void callEvent(PlayerEvent event) throws ReflectiveOperationException {
		for (Listener listener : listeners) {
			// Only public methods are scanned and no handler priority applies, unlike Bukkit.
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
			}
		}
	}

	public Player join(String name, String world) throws ReflectiveOperationException {
		Player player = new Player(name, getWorld(world));
		players.put(name, player);
		callEvent(new PlayerJoinEvent(player));
		return player;
	}

	public void quit(String name) throws ReflectiveOperationException {
		callEvent(new PlayerQuitEvent(players.get(name)));
		players.remove(name);
	}

}
