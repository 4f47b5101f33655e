// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin {

	final Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
	final File configFile = new File("plugins/" + description.get("name"), "config.yml");
	final Map<String, Command> commands = new HashMap<>();
	public final Timer scheduler = new Timer(true);

	public abstract void onEnable();

	public abstract void onDisable();

	/**
	 * Reads a fresh copy on each call, where Bukkit caches it until reloadConfig.
	 */
	public FileConfiguration getConfig() {
		try (InputStream in = configFile.exists() ? new FileInputStream(configFile) : getClass().getResourceAsStream("/config.yml")) {
			return new Yaml().loadAs(in, FileConfiguration.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveDefaultConfig() {
		if (configFile.exists()) return;
		configFile.getParentFile().mkdirs();
		try {
			Files.copy(getClass().getResourceAsStream("/config.yml"), configFile.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Server getServer() {
		return Bukkit.getServer();
	}

	public Command getCommand(String name) {
		Map<String, Object> declared = ((Map<String, Map<String, Object>>) description.get("commands")).get(name);
		return declared == null ? null : commands.computeIfAbsent(name, key -> new Command((String) declared.get("usage")));
	}

	public Logger getLogger() {
		// A plain named logger without the prefix that Bukkit's PluginLogger adds.
		return Logger.getLogger((String) description.get("name"));
	}

}
