// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.*;
import java.util.concurrent.*;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;

public class Player implements CommandSender {

	final String name;
	World world;
	final Set<Player> hidden = ConcurrentHashMap.newKeySet();
	public final List<String> messages = new CopyOnWriteArrayList<>();

	public Player(String name, World world) {
		this.name = name;
		this.world = world;
	}

	public String getName() {
		return name;
	}

	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
	}

	public World getWorld() {
		return world;
	}

	public void sendMessage(String message) {
		messages.add(message);
		System.out.println(name + ": " + message);
	}

	public void hidePlayer(Player player) {
		hidden.add(player);
	}

	public void showPlayer(Player player) {
		hidden.remove(player);
	}

	public boolean canSee(Player player) {
		return !hidden.contains(player);
	}

	public void teleport(World to) throws ReflectiveOperationException {
		World from = world;
		world = to;
		// Fires even when the world is unchanged, where Bukkit fires this only on a real change.
		Bukkit.getServer().callEvent(new PlayerChangedWorldEvent(this, from));
	}

}
