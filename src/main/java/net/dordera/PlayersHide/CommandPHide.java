/*
 * Handles the no-argument phide command for players: after a per-player cooldown it toggles
 * whether the sender sees other players in the listed worlds. It also records in the shared
 * upstate map whether the new choice differs from the state loaded at join, which the plugin's
 * quit handler writes to the database.
 */
package net.dordera.PlayersHide;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandPHide implements CommandExecutor {

	
	public static Map<String, Long> cooldown = new HashMap<>();
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		if (sender instanceof Player){
			Player p = (Player) sender;
			if (args.length == 0) {
				if (cooldown.containsKey(p.getName())) {
					// The cooldown setting is in seconds, so with 3 the limit is 3000 ms and a
					// repeat 2500 ms later is refused.
					if (System.currentTimeMillis() - cooldown.get(p.getName()) < PlayersHide.cmdcooldown * 1000) {
						p.sendMessage(format(PlayersHide.msgcooldown));
						return true;
					}
				}
				if (PlayersHide.worlds.contains(p.getWorld().getName())) {
					if (PlayersHide.hidecache.contains(p.getName())) {
						PlayersHide.revealPlayers(p);
						p.sendMessage(format(PlayersHide.revealmsg));
						// An entry exists only while the choice differs from the join state, so
						// hiding then revealing removes it again and nothing is written on quit.
						if (PlayersHide.upstate.containsKey(p.getName())) {
							PlayersHide.upstate.remove(p.getName());
						} else PlayersHide.upstate.put(p.getName(), (byte) 0);
					} else {
						PlayersHide.hidePlayers(p);
						p.sendMessage(format(PlayersHide.hidemsg));
						if (PlayersHide.upstate.containsKey(p.getName())) {
							PlayersHide.upstate.remove(p.getName());
						} else PlayersHide.upstate.put(p.getName(), (byte) 1);
					}
				}
				// The timestamp is set even when the world is not listed, so any no-argument use
				// starts the cooldown.
				cooldown.put(p.getName(), System.currentTimeMillis());
				return true;
			} else return false;
		} else return false;
	}
	
	String format(String m){
		return ChatColor.translateAlternateColorCodes('&', m);
	}
	
}
