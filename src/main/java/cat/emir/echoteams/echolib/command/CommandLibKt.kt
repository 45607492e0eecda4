@file:JvmName("CommandLibKt")

package cat.emir.echoteams.echolib.command

import com.mojang.brigadier.context.CommandContext

import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver

import org.bukkit.entity.Player

/**
 * The sender as a player; null for the console and other non-player senders.
 */
fun CommandContext<CommandSourceStack>.getPlayer(): Player? = source.sender as? Player

/**
 * The online player that an ArgumentTypes.player() argument resolves to; throws
 * CommandSyntaxException when there is none.
 */
fun CommandContext<CommandSourceStack>.getPlayer(name: String): Player? =
    getArgument(name, PlayerSelectorArgumentResolver::class.java).resolve(source).firstOrNull()
