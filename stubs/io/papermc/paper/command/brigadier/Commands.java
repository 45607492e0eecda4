// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.command.brigadier;

import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.Collection;
import java.util.Set;

public interface Commands {
    /** Registers the node under its literal and each alias; returns the names registered. */
    Set<String> register(LiteralCommandNode<CommandSourceStack> node, Collection<String> aliases);
}
