// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package org.bukkit.event;

public interface Listener {
}
