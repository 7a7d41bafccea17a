// Stand-in for the Bukkit API's YamlConfiguration, parsed by SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.values = Objects.requireNonNullElse(new Yaml().load(Files.readString(file.toPath())), Map.of());
        } catch (IOException e) {
            // Bukkit returns an empty config on read failures, logging most; this throws.
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
