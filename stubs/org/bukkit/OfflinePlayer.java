// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    /** Null when the server never saw this player's name. */
    String getName();

    UUID getUniqueId();

    boolean isOnline();
}
