// Stand-in for the Bukkit API's Location: only where the player looks.
package org.bukkit;

public class Location {
    float pitch;

    public float getPitch() {
        return pitch;
    }
}
