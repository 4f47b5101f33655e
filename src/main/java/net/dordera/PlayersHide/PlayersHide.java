/*
 * Keeps each player's choice to see or hide other players in a SQL table keyed by UUID, and
 * applies it with Bukkit's per-viewer hide and show calls. On join a background task reads the
 * stored flag and queues the name in asynchide. A repeating main-thread task drains that queue
 * into hidePlayers, which adds the name to hidecache. hidecache is checked on joins and world
 * changes so that hiding viewers stay hiding. With tab_per_world on, players in different worlds
 * are also hidden from each other. On quit, a changed choice recorded in upstate is written back
 * asynchronously.
 */
package net.dordera.PlayersHide;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class PlayersHide extends JavaPlugin implements Listener{

	FileConfiguration config = getConfig();
	
	private String username;
	private String password;
	private String url;
	private String table;
	private static boolean tabperworld;
	boolean defaulthide;
	public static int cmdcooldown;
	public static String msgcooldown;
	private Connection connection;

	/**
	 * Names of players who currently see no others; read by updateHides, revealPlayers callers and
	 * world changes.
	 */
	public static Set<String> hidecache = new HashSet<>();
	/**
	 * A concurrent set because the async join task adds to it while the main-thread timer iterates
	 * and removes from it.
	 */
	public static Set<String> asynchide = ConcurrentHashMap.newKeySet();
	/**
	 * Maps a name to 1 for hidden or 0 for shown, present only while the in-game choice differs
	 * from the stored one.
	 */
	public static Map<String, Byte> upstate = new HashMap<>();

	public static String revealmsg, hidemsg;
	public static List<String> worlds;

	boolean notifyonjoin;
	String notifymsg, statushide, statusshow;
	
	public void onEnable() {
		saveDefaultConfig();
		username = config.getString("database_user");
		password = config.getString("database_password");
		url = config.getString("database_url");
		table = config.getString("database_table");
		revealmsg = config.getString("reveal_msg");
		hidemsg = config.getString("hide_msg");
		worlds = config.getStringList("worlds");
		tabperworld = config.getBoolean("tab_per_world");
		defaulthide = config.getBoolean("default_hide");
		cmdcooldown = config.getInt("cmd_cooldown_seconds");
		msgcooldown = config.getString("cmd_cooldown_msg");
		notifyonjoin = config.getBoolean("notify_on_join");
		notifymsg = config.getString("notify_msg");
		statushide = config.getString("status_hide");
		statusshow = config.getString("status_show");
		getServer().getPluginManager().registerEvents(this, this);
		getCommand("phide").setExecutor(new CommandPHide());
		// Becomes the column default, so a first-time player starts hidden when default_hide is
		// true.
		int dopt = 0;
		if (defaulthide) dopt = 1;
		// If the driver class is missing, enabling stops here and neither the table nor the drain
		// timer is set up.
		try {
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException ex) {
			ex.printStackTrace();
			getLogger().warning("jdbc no disponible!");
			return;
		} 
		try {
			connection = DriverManager.getConnection(url, username, password);
			String sql = "CREATE TABLE IF NOT EXISTS " + table + " (uuid varchar(36) NOT NULL PRIMARY KEY, playershide tinyint(1) NOT NULL DEFAULT '" + dopt + "');";
			PreparedStatement stmt = connection.prepareStatement(sql);
			stmt.executeUpdate();
		} catch (SQLException ex) {
			getLogger().warning("DATABASE VALUES ARE INCORRECT");
		}
		// Runs on the main thread from the first tick and then every 5 ticks, applying the hides
		// that the async join task only queued.
		new BukkitRunnable(){
			@Override
			public void run() {
				Iterator<String> it = asynchide.iterator();
				while (it.hasNext()) {
					String name = it.next();
					// The player may have left before the queued hide was applied
					Player player = Bukkit.getPlayer(name);
					if (player != null) hidePlayers(player);
					it.remove();
				}
			}
		}.runTaskTimer(this, 0, 5);
		getLogger().info("Loaded fine!");
	}
	
	public void onDisable() {
		hidecache.clear();
		CommandPHide.cooldown.clear();
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		// Applied at once so players who already hide others never see the newcomer while the
		// stored state loads.
		updateHides(e.getPlayer());
		new BukkitRunnable(){
			@Override
			public void run() {
				Player p = e.getPlayer();
				UUID uid = p.getUniqueId();
				try {
					// Creates a row with the default flag for a new UUID; for an existing one the
					// update sets uuid to itself, so the stored choice survives.
					String sql = "INSERT INTO " + table + " (uuid) VALUES ('" + uid + "') ON DUPLICATE KEY UPDATE uuid = '" + uid + "';";
					PreparedStatement stmt = connection.prepareStatement(sql);
					stmt.executeUpdate();
					sql = "SELECT playershide FROM " + table + " WHERE uuid = '" + uid + "';";
					stmt = connection.prepareStatement(sql);
					ResultSet result = stmt.executeQuery();
					// uuid is the primary key, so there is at most one row and the break stops
					// after it.
					while (result.next()) {
						if (result.getInt(1) == 1){
							asynchide.add(p.getName());
							if (notifyonjoin) e.getPlayer().sendMessage(format(notifymsg.replaceAll("%status%", statushide)));
						} else if (notifyonjoin) e.getPlayer().sendMessage(format(notifymsg.replaceAll("%status%", statusshow)));
						break;
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}.runTaskAsynchronously(this);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		// Only a choice that changed since join is written; remove both returns the byte and
		// clears the entry.
		if (upstate.containsKey(e.getPlayer().getName())) updateDB(e.getPlayer().getUniqueId(), upstate.remove(e.getPlayer().getName()));
		CommandPHide.cooldown.remove(e.getPlayer().getName());
	}
	
	@EventHandler
	public void onPlayerChangedWorld(PlayerChangedWorldEvent e) {
		Player player = e.getPlayer();
		World world = player.getWorld();
		World worldfrom = e.getFrom();
		// True when the world left is one of the configured worlds.
		boolean frommainworld = false;
		for (String w : worlds) {
			if (worldfrom.getName().equals(w)) frommainworld = true;
		}
		
		if (tabperworld) {
			if (frommainworld) {
				for (Player p : world.getPlayers()) {
					if (!hidecache.contains(p.getName())) p.showPlayer(player);
					if (!hidecache.contains(player.getName())) player.showPlayer(p);
				}
				for (Player p : worldfrom.getPlayers()) {
					p.hidePlayer(player);
					player.hidePlayer(p);
				}
			} else {
				for (Player p : world.getPlayers()) {
					if (!hidecache.contains(p.getName())) p.showPlayer(player);
					if (!hidecache.contains(player.getName())) player.showPlayer(p);
				}
				for (Player p : worldfrom.getPlayers()) {
					p.hidePlayer(player);
					player.hidePlayer(p);
				}
			}
		} else {
			// Without tab_per_world, arriving from an unlisted world re-applies hides in both
			// directions for players in hidecache.
			if (!frommainworld) {
				for (Player p : world.getPlayers()) {
					if (hidecache.contains(p.getName())) p.hidePlayer(player);
					if (hidecache.contains(player.getName())) player.hidePlayer(p);
				}
			}
		}
	}
	
	public static void hidePlayers(Player p) {
		// Hides every online player from p, but not p from them, so others still see p.
		hidecache.add(p.getName());
		for (final Player lp : Bukkit.getOnlinePlayers()) {
			p.hidePlayer(lp);
		}
	}
	public static void revealPlayers(Player p) {
		hidecache.remove(p.getName());
		for (final Player lp : Bukkit.getOnlinePlayers()) {
			// With tab_per_world, only players in p's world are shown again, which keeps other
			// worlds hidden.
			if (!tabperworld || lp.getWorld() == p.getWorld()) p.showPlayer(lp);
		}
	}
	
	public void updateHides(final Player p) {
		// Hides the newcomer from every online player in hidecache; names of players no longer
		// online give null and are skipped.
		for (String name : hidecache) {
			Player lp = Bukkit.getPlayer(name);
			if (lp != null) {
				lp.hidePlayer(p);
			}
		}
		if (tabperworld) {
			World world = p.getWorld();
			// Hiding both ways across worlds keeps each world's players apart.
			for (Player p2 : Bukkit.getServer().getOnlinePlayers()){
				if (p2.getWorld() != world) {
					p2.hidePlayer(p);
					p.hidePlayer(p2);
				}
			}
		}
	}
	
	/**
	 * Runs the update on an async task so the database call stays off the main thread.
	 */
	public void updateDB(final UUID uid, final byte value) {
		new BukkitRunnable() {
			@Override
			public void run() {
				try {
					String sql = "UPDATE " + table + " SET playershide = '" + value + "' WHERE uuid = '" + uid + "';";
					PreparedStatement stmt = connection.prepareStatement(sql);
					stmt.executeUpdate();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}.runTaskAsynchronously(this);
	}

	String format(String m){
		return ChatColor.translateAlternateColorCodes('&', m);
	}

}
