// Stand-in for the Bukkit API's FileConfiguration: top-level keys only.
package org.bukkit.configuration.file;

import java.util.Map;

public abstract class FileConfiguration {
    protected Map<?, ?> values = Map.of();

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return values.get(path) instanceof Number number ? number.intValue() : 0;
    }
}
