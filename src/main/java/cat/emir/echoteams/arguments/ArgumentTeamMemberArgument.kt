/*
 * Suggests the members of a team that the same command has already parsed under the argument name
 * "team", matching case-insensitively on the typed prefix; parsing and conversion are inherited
 * unchanged from the offline-player argument.
 */
package cat.emir.echoteams.arguments

import cat.emir.echoteams.teams.Team

import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder

import java.util.concurrent.CompletableFuture

class ArgumentTeamMemberArgument : OfflinePlayerArgument() {

    override fun <S> listSuggestions(
        context: CommandContext<S>,
        builder: SuggestionsBuilder
    ): CompletableFuture<Suggestions> {
        // The team argument must appear earlier in the command, because its converted Team is read
        // from this context.
        val team = context.getArgument("team", Team::class.java)
        team.getAllMembers()
            .map(plugin.server::getOfflinePlayer)
            .filter { it.getNameOrUniqueId().startsWith(builder.remaining, true) }
            .forEach { builder.suggest(it.getNameOrUniqueId()) }

        return builder.buildFuture()
    }
}
