/*
 * Handles the team "transfer <player>" subcommand, handing the sender's team ownership to the
 * chosen member. The sender must be a player in a team and the argument must resolve to an offline
 * player, or the command stops silently. The transfer runs inside TeamException.handle, so its
 * failures are reported to the sender instead of escaping the command.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.arguments.TeamMemberArgument
import cat.emir.echoteams.arguments.getNameOrUniqueId
import cat.emir.echoteams.arguments.getOfflinePlayer
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam

import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext

import io.papermc.paper.command.brigadier.CommandSourceStack

class TransferCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("transfer") {
            argument("player", TeamMemberArgument()) {
                executes(::execute)
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {

        // null when the sender isn't a player in a team
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS

        val target = ctx.getOfflinePlayer("player") ?: return Command.SINGLE_SUCCESS

        // The !! throws if the sender has no team, so this depends on getPlayerIfTeam having
        // already rejected such senders.
        val team = player.getTeam()!!

        // The "target" entry carries the target's name, or their unique id when no name is known,
        // for the handler's messages.
        TeamException.handle(player, listOf("target" to target.getNameOrUniqueId())) {
            team.transferOwnership(player, target)
        }

        return Command.SINGLE_SUCCESS

    }

}
