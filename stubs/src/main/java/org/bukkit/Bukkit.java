// Stand-in for the Bukkit API's Bukkit: answered by the running stand-in server.
package org.bukkit;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class Bukkit {
    static Server server;

    public static PluginCommand getPluginCommand(String name) {
        return server.commands.get(name);
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static Player getPlayer(String name) {
        return server.players.get(name);
    }
}
