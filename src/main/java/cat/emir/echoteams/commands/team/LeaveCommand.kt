/*
 * Registers a leave subcommand with no arguments that removes the calling player from their own
 * team. The team is looked up before team.leave runs inside TeamException.handle, and only when
 * that succeeds does the team get an announcement and the player a confirmation.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class LeaveCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("leave") {
            executes(::execute)
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS

        // getPlayerIfTeam already ensured the player is in a team
        val team = player.getTeam()!!

        // The leaving player's own name fills the target placeholder, since there is no separate
        // target.
        val result = TeamException.handle(player, listOf("target" to player.name)) {
            team.leave(player)
        }

        if (result.isError) {
            return Command.SINGLE_SUCCESS
        }

        // This uses the team reference captured before leaving, so the announcement still goes
        // through that object after the removal.
        team.sendMessage(plugin.lang.get("leave_announcement", listOf("player" to player.name)))
        player.sendMessage(plugin.lang.get("leave_success").toComponent())

        return Command.SINGLE_SUCCESS
    }
}
