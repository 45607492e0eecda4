/*
 * Turns a single word into an offline player the server already knows, and offers those players as
 * completions. Conversion and suggestions follow one rule: a player with no stored name is shown
 * and accepted by its uuid string, so each suggestion can be parsed back. The extension functions
 * below read the converted value from a command context, build that display string, and deliver
 * messages only to online players.
 */
package cat.emir.echoteams.arguments

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.echolib.extensions.toComponent

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder

import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.MessageComponentSerializer
import io.papermc.paper.command.brigadier.argument.CustomArgumentType

import java.util.concurrent.CompletableFuture

import net.kyori.adventure.text.Component

import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

open class OfflinePlayerArgument : CustomArgumentType.Converted<OfflinePlayer, String> {

    val plugin = EchoTeams.instance

    /**
     * Thrown by convert with the typed text; Paper's serializer turns the component into a
     * Brigadier message.
     */
    val ERROR_PLAYER_NOT_FOUND = DynamicCommandExceptionType { name ->
        MessageComponentSerializer.message().serialize(
            "<red>No player was found</red>".toComponent()
        )
    }

    override fun convert(nativeType: String): OfflinePlayer {
        // Only players the server already knows resolve, by cached name or by the uuid suggested for
        // one with no stored name; anything else throws the not-found error.
        return plugin.server.getOfflinePlayerIfCached(nativeType)
            ?: plugin.server.offlinePlayers.firstOrNull { it.uniqueId.toString().equals(nativeType, true) }
            ?: throw ERROR_PLAYER_NOT_FOUND.create(nativeType)
    }

    override fun getNativeType(): ArgumentType<String> {
        // word() reads one unquoted token, which both a player name and a hyphenated uuid string
        // fit.
        return StringArgumentType.word()
    }

    override fun <S> listSuggestions(
        context: CommandContext<S>,
        builder: SuggestionsBuilder
    ): CompletableFuture<Suggestions> {
        // Every offline player is scanned on each completion request, with a case-insensitive
        // prefix test, so "St" matches "steve".
        plugin.server.offlinePlayers
            .filter { it.getNameOrUniqueId().startsWith(builder.remaining, true) }
            .forEach { builder.suggest(it.getNameOrUniqueId()) }
        return builder.buildFuture()
    }
}

fun CommandContext<CommandSourceStack>.getOfflinePlayer(argument: String): OfflinePlayer? {
    return this.getArgument(argument, OfflinePlayer::class.java)
}

fun OfflinePlayer.getNameOrUniqueId(): String {
    return this.name ?: this.uniqueId.toString()
}

fun OfflinePlayer.sendMessage(message: Component) {
    // For an offline player nothing is sent and no error is raised.
    if (this.isOnline) (this as Player).sendMessage(message)
}
