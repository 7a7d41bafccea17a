// Stand-in for the Bukkit API's Player; the stand-in server's players implement it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    Location getLocation();

    boolean isSneaking();

    boolean hasPermission(String permission);

    boolean isOp();

    UUID getUniqueId();

    void chat(String message);
}
