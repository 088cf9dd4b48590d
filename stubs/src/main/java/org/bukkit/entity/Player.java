package org.bukkit.entity;

import org.bukkit.Location;

/** Stand-in for Bukkit's Player: a name and a place; messages are printed. */
public class Player {
    private final String name;
    private Location location;

    public Player(String name, Location location) {
        this.name = name;
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void sendMessage(String message) {
        // This stub prints messages to the world's out stream instead of sending them to a client.
        location.getWorld().out.println("to " + name + ": " + message);
    }
}
