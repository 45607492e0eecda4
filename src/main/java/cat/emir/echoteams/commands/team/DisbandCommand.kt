/*
 * Runs the disband subcommand by resolving the sender to a player who has a team and asking that
 * team to disband on that player's behalf.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class DisbandCommand(plugin: EchoTeams): PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("disband") {
        executes(::execute)
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // A null player ends the command at once; it still returns SINGLE_SUCCESS, as every path
        // here does.
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        // The !! holds only if getPlayerIfTeam returns players who have a team; a null team here
        // would throw.
        val team = player.getTeam()!!

        // Errors are reported to the player by the handler.
        TeamException.handle(player) {
            team.disband(player)
        }

        return Command.SINGLE_SUCCESS
    }
}
