/*
 * Completes players relative to the team of the player running the command. With onlyInTeam set it
 * offers that team's members; otherwise it offers online players outside the team. Non-player
 * senders and players without a team get no suggestions, and conversion is inherited.
 */
package cat.emir.echoteams.arguments

import cat.emir.echoteams.teams.getTeam

import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder

import io.papermc.paper.command.brigadier.CommandSourceStack

import java.util.concurrent.CompletableFuture

import org.bukkit.entity.Player

class TeamMemberArgument(val onlyInTeam: Boolean = true) : OfflinePlayerArgument() {

    override fun <S : Any?> listSuggestions(
        context: CommandContext<S>,
        builder: SuggestionsBuilder
    ): CompletableFuture<Suggestions> {
        val player = (context.source as CommandSourceStack).sender as? Player
            ?: return builder.buildFuture()
        val team = player.getTeam()
            ?: return builder.buildFuture()

        // Members may be offline, so they appear by name or uuid, while the other branch draws
        // only on online players and uses their names.
        if (onlyInTeam) {
            team.getAllMembers()
                .map(plugin.server::getOfflinePlayer)
                .filter { it.getNameOrUniqueId().startsWith(builder.remaining, true) }
                .forEach { builder.suggest(it.getNameOrUniqueId()) }
        } else plugin.server.onlinePlayers
            .filter { !team.isInTeam(it) }
            .filter { it.name.startsWith(builder.remaining, true) }
            .forEach { builder.suggest(it.name) }

        return builder.buildFuture()
    }
}
