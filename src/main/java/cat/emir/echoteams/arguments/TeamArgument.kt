/*
 * Converts typed text into a team, either by name or by an explicit id, and completes team names.
 * convert looks the team up through the team manager and throws a localized not-found error that
 * carries the typed text. Suggestions read names directly from the team database's map of teams.
 */
package cat.emir.echoteams.arguments

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.teams.Team

import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder

import io.papermc.paper.command.brigadier.MessageComponentSerializer
import io.papermc.paper.command.brigadier.argument.CustomArgumentType

import java.util.concurrent.CompletableFuture

class TeamArgument : CustomArgumentType.Converted<Team, String> {

    val plugin = EchoTeams.instance

    val ERROR_TEAM_NOT_FOUND = DynamicCommandExceptionType { name ->
        MessageComponentSerializer.message().serialize(
            plugin.lang.get("errors.team_not_found_name", listOf("team" to name.toString()))
        )
    }

    override fun convert(nativeType: String): Team {
        // An "id:" prefix looks the team up by id instead of by name
        val team = if (nativeType.startsWith("id:", true)) {
            // The prefix check ignores case, so "ID:abc" also works; substring(3) drops the three
            // prefix characters, leaving "abc".
            plugin.teamManager.fromId(nativeType.substring(3))
        } else plugin.teamManager.fromName(nativeType).firstOrNull()
        return team ?: throw ERROR_TEAM_NOT_FOUND.create(nativeType)
    }

    override fun getNativeType(): ArgumentType<String> {
        // string() accepts either a bare word or a quoted phrase.
        return StringArgumentType.string()
    }

    override fun <S : Any?> listSuggestions(
        context: CommandContext<S>,
        builder: SuggestionsBuilder
    ): CompletableFuture<Suggestions> {
        // Only team names are offered, never the "id:" form.
        plugin.teamDatabase.teams.values
            .map { it.name }
            .filter { it.startsWith(builder.remaining, true) }
            .forEach { builder.suggest(it) }

        return builder.buildFuture()
    }
}
