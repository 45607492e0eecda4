/*
 * Provides a join subcommand that puts a player into a chosen team through Team.forceJoin. With
 * only a team given, the sender joins; with a second argument, any offline player joins. Each
 * executor reads the parsed team from the Brigadier context and wraps the join in
 * TeamException.handle. It stops on an error result, and only after a successful join sends the
 * team announcement and a confirmation to the sender. Every path returns Command.SINGLE_SUCCESS,
 * so failures show up as messages rather than as Brigadier errors.
 */
package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.OfflinePlayerArgument
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.arguments.getNameOrUniqueId
import cat.emir.echoteams.arguments.getOfflinePlayer
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import com.mojang.brigadier.builder.LiteralArgumentBuilder

class AdminJoinCommand(
    plugin: EchoTeams
): PluginSubCommand<EchoTeams>(plugin) {

    /**
     * A team alone runs self, and adding a player argument runs other instead. For example, "join
     * Red" makes the sender join Red, and "join Red P" makes player P join Red.
     */
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("join") {
            argument("team", TeamArgument()) {
                executes(::self)
                argument("player", OfflinePlayerArgument()) {
                    executes(::other)
                }
            }
        }
    }

    fun self(ctx: CommandContext<CommandSourceStack>): Int {
        // When getPlayer yields null, the command ends here with no message.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)

        // Failures are reported to the sender by the handler
        val result = TeamException.handle(player, listOf("target" to player.name)) {
            targetTeam.forceJoin(player)
        }
        // The announcements below are skipped on error, so the team only hears of joins that took
        // effect.
        if (result.isError) return Command.SINGLE_SUCCESS

        targetTeam.sendMessage(
            plugin.lang["invite_accepted_announcement", listOf(
                "player" to player.name
            )])

        player.sendMessage(
            plugin.lang["admin_join_success_self", listOf(
                "team" to targetTeam.name
            )])

        return Command.SINGLE_SUCCESS
    }

    fun other(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS

        val targetTeam = ctx.getArgument("team", Team::class.java)
        val targetPlayer = ctx.getOfflinePlayer("player") ?: return Command.SINGLE_SUCCESS

        val result = TeamException.handle(player, listOf("target" to targetPlayer.getNameOrUniqueId())) {
            targetTeam.forceJoin(targetPlayer)
        }
        if (result.isError) return Command.SINGLE_SUCCESS

        targetTeam.sendMessage(
            plugin.lang["invite_accepted_announcement", listOf(
                "player" to targetPlayer.getNameOrUniqueId()
            )])

        player.sendMessage(
            plugin.lang["admin_join_success_other", listOf(
                "target" to targetPlayer.getNameOrUniqueId(),
                "team" to targetTeam.name
            )])

        return Command.SINGLE_SUCCESS
    }

}
