// Stand-in for the Bukkit API's JavaPlugin: the stand-in server sets it up with init before onEnable.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin implements CommandExecutor {
    private String name;
    private File dataFolder;
    private URLClassLoader loader;
    private Server server;
    private Logger logger;
    private FileConfiguration config;

    public final void init(String name, File dataFolder, URLClassLoader loader, Server server) {
        this.name = name;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.server = server;
        logger = new Logger(name, null) {
            public void log(LogRecord record) {
                System.out.println("[" + getName() + "] " + record.getMessage());
            }
        };
    }

    public void onEnable() {
    }

    public String getName() {
        return name;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Server getServer() {
        return server;
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            dataFolder.mkdirs();
            try (InputStream in = loader.findResource("config.yml").openStream()) {
                Files.copy(in, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void reloadConfig() {
        // Bukkit also sets the bundled config.yml as defaults, so missing keys fall back to it;
        // here they give null or 0.
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }
}
