/*
 * Registers an admin transfer subcommand that hands ownership of a chosen team to one of its
 * members. Brigadier resolves the team and member arguments. execute then looks up the offline
 * player and calls adminTransferOwnership inside TeamException.handle, passing the caller and a
 * target placeholder for its messages.
 */
package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.ArgumentTeamMemberArgument
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.arguments.getNameOrUniqueId
import cat.emir.echoteams.arguments.getOfflinePlayer
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class AdminTransferCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("transfer") {
            argument("team", TeamArgument()) {
                argument("player", ArgumentTeamMemberArgument()) {
                    executes(::execute)
                }
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // Without a player sender, nothing is transferred, yet Brigadier is still told the command
        // succeeded.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS

        val targetTeam = ctx.getArgument("team", Team::class.java)
        // If the player argument resolves to no offline player, the command ends silently with
        // success.
        val targetPlayer = ctx.getOfflinePlayer("player") ?: return Command.SINGLE_SUCCESS

        TeamException.handle(player, listOf("target" to targetPlayer.getNameOrUniqueId())) {
            targetTeam.adminTransferOwnership(player, targetPlayer)
        }

        return Command.SINGLE_SUCCESS
    }
}
