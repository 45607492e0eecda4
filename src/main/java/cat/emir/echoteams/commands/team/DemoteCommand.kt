/*
 * Handles the demote subcommand. The caller names a team member, and the team demotes that member
 * inside TeamException.handle. On success, the whole team is told who demoted whom. Any failure
 * stops the command before the announcement.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamMemberArgument
import cat.emir.echoteams.arguments.getNameOrUniqueId
import cat.emir.echoteams.arguments.getOfflinePlayer
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class DemoteCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> =
        command("demote") {
            argument("player", TeamMemberArgument()) {
                executes(::execute)
            }
        }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        // If no offline player can be resolved, the command ends silently and still reports
        // success.
        val target = ctx.getOfflinePlayer("player") ?: return Command.SINGLE_SUCCESS
        val team = player.getTeam()!!

        // The target is shown as its name or UUID, because an offline player may have no name.
        val handleResult = TeamException.handle(player, listOf("target" to target.getNameOrUniqueId())) {
            team.demote(player, target)
        }

        if (handleResult.isError) return Command.SINGLE_SUCCESS

        // The message is sent through the team, so every member gets the announcement, not only
        // the caller.
        team.sendMessage(
            plugin.lang.get(
                "demote_announcement",
                listOf(
                    "player" to player.name,
                    "target" to target.getNameOrUniqueId()
                )
            )
        )
        return Command.SINGLE_SUCCESS
    }
}
