/*
 * Handles the "decline" subcommand: the "team" argument is resolved through TeamArgument, and
 * execute asks that team to drop the caller's invite. On success, the team gets an announcement
 * and the caller gets a confirmation. Errors from declineInvite go through TeamException.handle,
 * and every path returns Command.SINGLE_SUCCESS.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class InviteDeclineCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("decline") {
            argument("team", TeamArgument()) {
                executes(::execute)
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = ctx.getArgument("team", Team::class.java)
        // The decliner's own name fills the "target" placeholder for any error message the handler
        // produces.
        val result = TeamException.handle(player, listOf("target" to player.name)) {
            team.declineInvite(player)
        }
        if (result.isError) return Command.SINGLE_SUCCESS

        team.sendMessage(plugin.lang.get("invite_declined_announcement", listOf("player" to player.name)))
        // The confirmation is keyed by the team's display name, not its id, and it follows the
        // team announcement.
        player.sendMessage(plugin.lang.get("invite_declined", listOf("team" to team.name)))
        return Command.SINGLE_SUCCESS
    }
}
