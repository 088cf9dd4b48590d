package org.bukkit.event.entity;

/** Stand-in for Bukkit's EntityDeathEvent; the stand-in server never fires it. */
public class EntityDeathEvent {
}
