// Stand-in for a Minecraft server: loads the plug-ins in plugins/, then takes typed console and player lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    final Map<String, PluginCommand> commands = new HashMap<>();
    final Map<String, Online> players = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final File plugins;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println(message);
        }

        public String getName() {
            return "CONSOLE";
        }
    };

    public Server(File plugins) {
        this.plugins = plugins;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"));
        File[] jars = server.plugins.listFiles((folder, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                server.type(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    // Takes a plug-in jar or a plug-in's built classes folder.
    public void load(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(name, new File(plugins, name), loader, this);
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            // Only command names are registered; Bukkit also registers each command's aliases from
            // plugin.yml.
            commands.put((String) command, new PluginCommand((String) command));
        }
        // Each plug-in is enabled as soon as it loads; Bukkit loads all plug-ins first and enables
        // them in dependency order.
        pluginManager.enablePlugin(plugin);
    }

    // "@Name ..." acts as player Name; any other line is a console command, without the slash.
    public void type(String line) throws ReflectiveOperationException {
        if (!line.startsWith("@")) {
            dispatch(console, line);
            return;
        }
        String[] parts = line.substring(1).split(" ", 2);
        String text = parts.length > 1 ? parts[1] : "";
        String[] words = text.split(" ");
        Online player = players.computeIfAbsent(parts[0], Online::new);
        switch (words[0]) {
            case "op" -> player.op = true;
            case "perm" -> player.permissions.add(words[1]);
            case "pitch" -> player.location.pitch = Float.parseFloat(words[1]);
            case "sneak" -> player.sneaking = true;
            case "stand" -> player.sneaking = false;
            case "f" -> {
                PlayerSwapHandItemsEvent event = new PlayerSwapHandItemsEvent(player);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    System.out.println(player.name + " swapped hands");
                }
            }
            default -> player.chat(text);
        }
    }

    void dispatch(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command");
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }

    class Online implements Player {
        final String name;
        final UUID id = UUID.randomUUID();
        final Location location = new Location();
        final Set<String> permissions = new HashSet<>();
        boolean op;
        boolean sneaking;

        Online(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public Location getLocation() {
            return location;
        }

        public boolean isSneaking() {
            return sneaking;
        }

        public boolean hasPermission(String permission) {
            // An op passes every check here; in Bukkit an op still lacks permissions declared with
            // default false.
            return op || permissions.contains(permission);
        }

        public boolean isOp() {
            return op;
        }

        public UUID getUniqueId() {
            return id;
        }

        public void sendMessage(String message) {
            System.out.println("[to " + name + "] " + message);
        }

        public void chat(String message) {
            if (message.startsWith("/")) {
                System.out.println(name + " issued server command: " + message);
                dispatch(this, message.substring(1));
            } else {
                System.out.println("<" + name + "> " + message);
            }
        }
    }
}
