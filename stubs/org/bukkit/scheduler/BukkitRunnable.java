// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import java.util.TimerTask;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable extends TimerTask {

	public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
		// Runs on a timer thread, not on Bukkit's main thread.
		plugin.scheduler.scheduleAtFixedRate(this, delay * 50, period * 50);
	}

	public void runTaskAsynchronously(JavaPlugin plugin) {
		new Thread(this).start();
	}

}
