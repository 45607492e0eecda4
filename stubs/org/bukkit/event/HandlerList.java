// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package org.bukkit.event;

/** A marker only: each server's PluginManager keeps the listeners. */
public final class HandlerList {
}
