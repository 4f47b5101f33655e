// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;

public class World {

	final String name;

	World(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Player> getPlayers() {
		return Bukkit.getOnlinePlayers().stream().filter(player -> player.getWorld() == this).toList();
	}

}
