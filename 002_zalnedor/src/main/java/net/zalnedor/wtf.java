/*
 * Turns the offhand-swap key into configurable command shortcuts. On enable, the plugin makes sure
 * config.yml exists, loads it into the shared static config, and registers itself as both the
 * command executor and the event listener. Each swap picks one of four config keys from the
 * player's pitch and sneaking state. runCommand then checks permission and a per-player cooldown,
 * sends the configured commands as player chat, and cancels the swap once they are sent. Running
 * /wtf reload rereads the same file into that static field.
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

public class wtf extends JavaPlugin implements Listener {
    /**
     * Checked before every placeholder expansion; format itself copes with PlaceholderAPI being
     * absent by catching NoClassDefFoundError.
     */
    public static Boolean usePlaceholder = true;
    public static FileConfiguration config;

    /**
     * Maps a player's UUID string to the epoch-millisecond time their last command batch ran.
     */
    public Map<String, Long> cooldown = new HashMap<String, Long>();

    public void onEnable() {
        getLogger().info("WTF " + "插件已启用！");

        File file = new File(getDataFolder(), "config.yml");

        Bukkit.getPluginCommand("wtf").setExecutor(this);

        if (!getDataFolder().exists()) {
            getDataFolder().mkdir();
            getLogger().info("插件配置文件夹不存在，尝试创建中...");
        }
        // Copies the bundled default config only when no file is on disk yet.
        if (!file.exists()) {
            saveDefaultConfig();
            getLogger().info("插件默认配置文件保存成功！");
            reloadConfig();
            getLogger().info("已经成功加载新的配置文件！");
        }

        // Stored statically so runCommand and the reload command read the same configuration.
        config = load(file);

        Bukkit.getPluginManager().registerEvents(this, this);
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            getLogger().info("检测到 PlaceholderAPI 插件，相关功能已启用！");
            usePlaceholder = true;
        }
    }

    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        float view = player.getLocation().getPitch();
        // Pitch runs from -90 (straight up) to 90 (straight down). Pitch is tested before
        // sneaking, so a sneaking player looking down triggers LookDownF, not SneakingF.
        if (view <= -80.0F) {
            runCommand(player, "LookUpF", event);
        } else {
            if (view >= 80.0F) {
                runCommand(player, "LookDownF", event);
            } else {
                if (player.isSneaking()) {
                    runCommand(player, "SneakingF", event);
                } else {
                    runCommand(player, "NormalF", event);
                }
            }
        }
    }

    private boolean checkPermission(Player player, String perm) {
        // Any one of these grants access; for the key LookUpF the specific node is wtf.lookupf.
        return player.hasPermission("wtf." + perm.toLowerCase()) || player.hasPermission("wtf.*") || player.hasPermission("wtf.use") || player.isOp();
    }

    private void runCommand(Player player, String name, PlayerSwapHandItemsEvent event) {
        String command = config.getString(name);
        // A missing or empty key leaves the swap uncancelled, so the item swap happens normally.
        if (command != null && !command.equals("")) {

            if (!checkPermission(player, name)) {
                sendMsg(player, "&cYou don't have permission to do this.");
                return;
            }

            // Delay is read in seconds and converted to milliseconds; for example, Delay 3 gives
            // 3000.
            int wait = config.getInt("Delay") * 1000;

            if (!cooldown.containsKey(player.getUniqueId().toString())) {
                // The first use seeds the entry at now minus wait, and this path skips the
                // cooldown check entirely.
                cooldown.put(player.getUniqueId().toString(), new Date().getTime() - wait);
            } else {
                // Example: with the last run at 10000 ms and a wait of 3000, any swap before 13000
                // gets the TooFast message instead.
                long latest = cooldown.get(player.getUniqueId().toString()) + wait;
                if (new Date().getTime() < latest) {
                    String message = ChatColor.translateAlternateColorCodes('&', config.getString("TooFast"));
                    if (usePlaceholder)
                        message = format(player, message);
                    player.sendMessage(message);
                    return;
                }
            }
            if (command.contains(";")) {
                // For example, "say hi;spawn" sends /say hi and then /spawn, each with
                // placeholders expanded separately.
                for (String cmd : command.split(";")) {
                    // "%3B" stands for a literal semicolon inside a single command
                    cmd = cmd.replace("%3B", ";");
                    if (usePlaceholder)
                        cmd = format(player, cmd);
                    player.chat("/" + cmd);
                }
            } else {
                if (usePlaceholder)
                    command = format(player, command);

                player.chat("/" + command);
            }

            // The entry is guaranteed to exist at this point, so replace stamps the current time
            // as the new cooldown start.
            cooldown.replace(player.getUniqueId().toString(), new Date().getTime());
            event.setCancelled(true);
        } else {
            event.setCancelled(false);
        }
    }

    public String format(Player player, String str) {
        try {
            str = PlaceholderAPI.setPlaceholders(player, str);
        } catch (NoClassDefFoundError ex) {
            getLogger().info(ex.getLocalizedMessage());
        }
        return str;
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (command.getName().equalsIgnoreCase("wtf")) {
            if (sender instanceof Player) {
                // Console senders skip this check.
                if (!Bukkit.getPlayer(sender.getName()).hasPermission("wtf.admin")) {
                    sender.sendMessage(ChatColor.RED + "Permission denied");
                    return true;
                }
            }
            // With no arguments, args[0] throws, and the catch shows the help text instead; true
            // is returned either way so Bukkit prints no usage line.
            try {
                if (args[0].toLowerCase().equals("reload")) {
                    File file = new File(getDataFolder(), "config.yml");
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
        sendMsg(sender, "&c&l—[ &6What Can The &b&lF &6Key do &c&l]—");
        sendMsg(sender, "&c/wtf help   &6Display this help");
        sendMsg(sender, "&c/wtf reload &6Reload config");
    }

    private void sendMsg(CommandSender sender, String msg) {
        msg = ChatColor.translateAlternateColorCodes('&', msg);
        sender.sendMessage(msg);
    }

    /**
     * Creates an empty file first when it is missing, so loadConfiguration then yields an empty
     * configuration.
     */
    public FileConfiguration load(File file) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {}
        }
        return YamlConfiguration.loadConfiguration(file);
    }
}
