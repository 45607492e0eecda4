// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.command.brigadier;

import org.bukkit.command.CommandSender;

public interface CommandSourceStack {
    CommandSender getSender();
}
