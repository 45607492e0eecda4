/*
 * Registers a "chat" subcommand that takes an allied team and an optional greedy message. Without
 * a message, toggle switches a per-player ally-chat selection kept in the shared companion map,
 * keyed by player UUID. With a message, message sends a single ally chat message to that team.
 * Both paths first check that the target is among the sender team's allies and otherwise send the
 * "errors.ally_not_allied" entry. Suggestions offer only the sender team's ally names.
 */
package cat.emir.echoteams.commands.team.ally

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.getTeam
import cat.emir.echoteams.getPlayerIfTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import io.papermc.paper.command.brigadier.CommandSourceStack
import org.bukkit.entity.Player
import java.util.UUID
import java.util.concurrent.CompletableFuture

class AllyChatCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    companion object {
        /** Holds the team that the player has selected for ally chat. */
        val toggledPlayers: MutableMap<UUID, Team> =
            mutableMapOf()
    }

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("chat") {
            argument("team", TeamArgument()) {
                // Suggestions come from allySuggests, but parsing still goes through TeamArgument,
                // so a typed non-ally can reach the executors and is rejected there.
                suggests(::allySuggests)
                executes(::toggle)
                argument("message", StringArgumentType.greedyString()) {
                    executes(::message)
                }
            }
        }
    }

    /**
     * Offers ally names matching the typed prefix case-insensitively; non-players and players
     * without a team get an empty suggestion list.
     */
    fun allySuggests(
        ctx: CommandContext<CommandSourceStack>,
        builder: SuggestionsBuilder,
    ): CompletableFuture<Suggestions> {
        val player = ctx.source.sender
        if (player !is Player) return builder.buildFuture()
        val team = player.getTeam() ?: return builder.buildFuture()
        // With "re" typed, allies "Red" and "REEF" are suggested and "Blue" is not.
        team.allies.map { it.name }.filter { it.startsWith(builder.remaining, true) }
            .forEach { builder.suggest(it) }
        return builder.buildFuture()
    }

    fun toggle(ctx: CommandContext<CommandSourceStack>): Int {
        // A null result ends the command with no further action, still returning success.
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)
        // The non-null assertion depends on the check above having produced a player with a team;
        // otherwise it throws.
        val team = player.getTeam()!!
        if (targetTeam !in team.allies) {
            player.sendMessage(
                plugin.lang.get(
                    "errors.ally_not_allied",
                    listOf("target_team" to targetTeam.name),
                ),
            )
            return Command.SINGLE_SUCCESS
        }

        // An existing entry is removed whichever allied team is given now, so naming a different
        // ally while enabled disables rather than switches.
        if (!toggledPlayers.containsKey(player.uniqueId)) {
            toggledPlayers[player.uniqueId] = targetTeam
            player.sendMessage(plugin.lang.get("ally_chat_enabled").toComponent())
        } else {
            toggledPlayers.remove(player.uniqueId)
            player.sendMessage(plugin.lang.get("ally_chat_disabled").toComponent())
        }
        return Command.SINGLE_SUCCESS
    }

    /** Sends an ally chat message to the given allied team. */
    fun message(ctx: CommandContext<CommandSourceStack>): Int {
        val player: Player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        val targetTeam: Team = ctx.getArgument("team", Team::class.java)
        // Greedy, so the message holds the rest of the input, spaces included.
        val message: String = StringArgumentType.getString(ctx, "message")
        val team: Team = player.getTeam()!!
        if (targetTeam !in team.allies) {
            player.sendMessage(
                plugin.lang.get(
                    "errors.ally_not_allied",
                    listOf("target_team" to targetTeam.name),
                ),
            )
            return Command.SINGLE_SUCCESS
        }
        team.sendAllyChatMessage(player, targetTeam, message)
        return Command.SINGLE_SUCCESS
    }
}
