/*
 * Turns the offhand-swap key into configurable player commands. On enable it makes sure config.yml
 * exists, loads it into the static config, registers the plugin as event listener and /fkey
 * executor, and checks for PlaceholderAPI. Each swap event picks a config key from the player's
 * pitch and sneaking state. runCommand then checks permission and a per-player cooldown, sends the
 * commands as the player's chat, and cancels the swap only when commands ran. /fkey reload
 * re-reads the file into the same static config.
 */
package net.zalnedor;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class fkey extends JavaPlugin implements Listener {

	public static Boolean usePlaceholder = true;

	public static FileConfiguration config;

	/**
	 * Keys are player UUID strings and values the millisecond time the player's last command batch
	 * ran; nothing here removes entries.
	 */
	public Map<String, Long> cooldown = new HashMap<String, Long>();

	@Override
	public void onEnable() {

		getLogger().info("FKeyCommand Enable!");

		File file = new File(getDataFolder(), "config.yml");

		Bukkit.getPluginCommand("fkey").setExecutor(this);

		if (!getDataFolder().exists()) {
			
				getDataFolder().mkdir();
				getLogger().info("Plugin config folder not exist");
		}

		if (!file.exists()) {

			saveDefaultConfig();
			getLogger().info("Successful save config!");

			reloadConfig();
			getLogger().info("New config is loaded to memory");

		}

		// The loaded configuration replaces the static field that runCommand reads on every swap
		// and that /fkey reload overwrites.
		config = load(file);

		this.getServer().getPluginManager().registerEvents(this, this);

		if (this.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {

			getLogger().info("Found PlaceholderAPI plugin, the variable is available now");
			usePlaceholder = true;

		}

	}

	@EventHandler
	public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {

		Player player = event.getPlayer();
		float view = player.getLocation().getPitch();

		// Pitch runs from -90 looking straight up to 90 looking down, so pitch -85 selects LookUpF
		// and 85 selects LookDownF; sneaking is only checked between those bands.
		if (view <= -80) {

			runCommand(player, "LookUpF", event);

		} else if (view >= 80) {

			runCommand(player, "LookDownF", event);

		} else if (player.isSneaking()) {

			runCommand(player, "SneakingF", event);

		} else {

			runCommand(player, "NormalF", event);

		}

	}

	private boolean checkPermission(Player player, String perm) {

		// Any one of these grants access: the per-key node such as fkey.lookupf, the wildcard,
		// fkey.use, or operator status.
		if (player.hasPermission("fkey." + perm.toLowerCase()) || player.hasPermission("fkey.*")
				|| player.hasPermission("fkey.use") || player.isOp()) {
			return true;
		} else {
			return false;
		}

	}

	private void runCommand(Player player, String name, PlayerSwapHandItemsEvent event) {

		String command = config.getString(name);

		// A missing or empty entry leaves the swap uncancelled, so the items swap normally.
		if (command == null || command.equals("")) {
			event.setCancelled(false);
			return;
		}

		// A denied player is not charged a cooldown and the swap is not cancelled.
		if (!checkPermission(player, name)) {

			sendMsg(player, "&cYou don't have permission to do this.");
			return;

		}

		// Delay is in seconds; with Delay 3, wait is 3000 ms, so a press 2500 ms after the last
		// run finds latest still ahead and is rejected.
		int wait = config.getInt("Delay") * 1000;

		if (!cooldown.containsKey(player.getUniqueId().toString())) {

			// The first use is seeded one full delay in the past, so it always passes, and the
			// entry then exists for the replace() after the commands to update.
			cooldown.put(player.getUniqueId().toString(), new Date().getTime() - wait);

		} else {

			long latest = cooldown.get(player.getUniqueId().toString()) + wait;

			if (new Date().getTime() < latest) {

				String message = ChatColor.translateAlternateColorCodes('&', config.getString("TooFast"));

				if (usePlaceholder) {
					message = format(player, message);
				}

				player.sendMessage(message);
				return;

			}

		}

		// Each part is sent as chat prefixed with "/", so it runs as a command under the player's
		// own permissions.
		if (command.contains(";")) {

			String[] cmds = command.split(";");

			for (String cmd : cmds) {

				// "%3B" stands for a literal semicolon inside a single command
				cmd = cmd.replace("%3B", ";");

				if (usePlaceholder) {
					cmd = format(player, cmd);
				}

				player.chat("/" + cmd);

			}

		} else {

			if (usePlaceholder) {
				command = format(player, command);
			}

			player.chat("/" + command);

		}

		// The timestamp is only updated after the commands are dispatched, so rejected presses
		// never extend the cooldown.
		cooldown.replace(player.getUniqueId().toString(), new Date().getTime());

		event.setCancelled(true);

	}

	public String format(Player player, String text) {

		try {

			// If the PlaceholderAPI classes cannot be loaded, the error is logged and the text is
			// returned unchanged.
			text = PlaceholderAPI.setPlaceholders(player, text);

		} catch (NoClassDefFoundError ex) {

			getLogger().info(ex.getLocalizedMessage());

		}

		return text;

	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		if (command.getName().equalsIgnoreCase("fkey")) {
			if (sender instanceof Player) {

				// Console and other non-player senders skip this check.
				if (!Bukkit.getPlayer(sender.getName()).hasPermission("fkey.admin")) {

					sender.sendMessage(ChatColor.RED + "Permission denied");
					return true;

				}

			}

			try {

				// With no arguments, args[0] throws, and the catch below shows the help instead.
				if (args[0].toLowerCase().equals("reload")) {

					File file = new File(this.getDataFolder(), "config.yml");
					config = load(file);
					sendMsg(sender, "&aConfig reload successful");

				} else {

					pluginHelp(sender);

				}

			} catch (Exception ex) {

				pluginHelp(sender);

			}

			return true;
		}
		return false;
	}

	private void pluginHelp(CommandSender sender) {

		sendMsg(sender, "&c&l—[ &6F Key &bCommand &c&l]—");
		sendMsg(sender, "&c/fkey help   &6Display this help");
		sendMsg(sender, "&c/fkey reload &6Reload config");

	}

	private void sendMsg(CommandSender sender, String msg) {

		msg = ChatColor.translateAlternateColorCodes('&', msg);
		sender.sendMessage(msg);

	}

	public FileConfiguration load(File file) {

		// A missing file is created empty first, so loadConfiguration returns an empty
		// configuration; an IOException here is ignored and loading proceeds.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {

			}
		}

		return YamlConfiguration.loadConfiguration(file);

	}

}
