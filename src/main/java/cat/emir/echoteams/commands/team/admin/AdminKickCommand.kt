/*
 * Provides a kick subcommand that removes a member from a team, and both the team and the player
 * are required before it runs. execute resolves the sender, team and player, then runs Team.kick
 * inside TeamException.handle and returns early on an error result. On success three messages go
 * out in order. The team gets an announcement, the kicked player gets a notice through the
 * sendMessage extension from the arguments package, and the sender gets a confirmation.
 */
package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.ArgumentTeamMemberArgument
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.arguments.getNameOrUniqueId
import cat.emir.echoteams.arguments.getOfflinePlayer
import cat.emir.echoteams.arguments.sendMessage
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class AdminKickCommand(
    plugin: EchoTeams
): PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("kick") {
            argument("team", TeamArgument()) {
                argument("player", ArgumentTeamMemberArgument()) {
                    executes(::execute)
                }
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS

        val targetTeam = ctx.getArgument("team", Team::class.java)
        // If the player argument does not resolve to an offline player, nothing is kicked and no
        // message is sent.
        val targetPlayer = ctx.getOfflinePlayer("player") ?: return Command.SINGLE_SUCCESS

        // Failures are reported to the sender by the handler
        val result = TeamException.handle(player, listOf("target" to targetPlayer.getNameOrUniqueId())) {
            targetTeam.kick(null, targetPlayer)
        }
        if (result.isError) return Command.SINGLE_SUCCESS

        targetTeam.sendMessage(
            plugin.lang["admin_kick_announcement", listOf(
                "target" to targetPlayer.getNameOrUniqueId()
            )])

        targetPlayer.sendMessage(
            plugin.lang["kick_received", listOf(
                "team" to targetTeam.name
            )])

        player.sendMessage(
            plugin.lang["admin_kick_success", listOf(
                "target" to targetPlayer.getNameOrUniqueId(),
                "team" to targetTeam.name
            )])

        // Success is returned on every path, including the early returns above, so errors are
        // visible only through messages.
        return Command.SINGLE_SUCCESS
    }

}
