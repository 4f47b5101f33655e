// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.util.HashMap;
import java.util.List;

public class FileConfiguration extends HashMap<String, Object> {

	public String getString(String path) {
		return (String) get(path);
	}

	public List<String> getStringList(String path) {
		return (List<String>) get(path);
	}

	/**
	 * A missing key throws here, where Bukkit returns false.
	 */
	public boolean getBoolean(String path) {
		return (boolean) get(path);
	}

	public int getInt(String path) {
		return (int) get(path);
	}

}
