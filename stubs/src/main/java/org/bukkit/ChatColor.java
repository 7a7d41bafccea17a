// Stand-in for the Bukkit API's ChatColor.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    RED;

    public String toString() {
        return "§c";
    }

    public static String translateAlternateColorCodes(char code, String text) {
        // Unlike Bukkit, ignores uppercase codes.
        return text.replaceAll(Pattern.quote(String.valueOf(code)) + "(?=[0-9a-fk-or])", "§");
    }
}
