/*
 * Registers a kick subcommand that takes one team-member argument and removes that player from the
 * caller's team. Execution resolves the caller and the target, runs team.kick inside
 * TeamException.handle, and only on success announces the kick to the team and then messages the
 * target.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.arguments.TeamMemberArgument
import cat.emir.echoteams.arguments.getNameOrUniqueId
import cat.emir.echoteams.arguments.getOfflinePlayer
import cat.emir.echoteams.arguments.sendMessage
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import org.bukkit.OfflinePlayer

class KickCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("kick") {
            argument("player", TeamMemberArgument()) {
                executes(::execute)
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // A null from getPlayerIfTeam or getOfflinePlayer ends the command at once, and every
        // path, failures included, returns Command.SINGLE_SUCCESS.
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS

        val target: OfflinePlayer = ctx.getOfflinePlayer("player") ?: return Command.SINGLE_SUCCESS
        // getPlayerIfTeam already ensured the player is in a team
        val team = player.getTeam()!!

        // The target's name or unique id goes in as the target placeholder, alongside the caller.
        val result = TeamException.handle(player, listOf("target" to target.getNameOrUniqueId())) {
            team.kick(player, target)
        }

        // On error nothing is announced, so the team and the target hear only about kicks that
        // completed.
        if (result.isError) {
            return Command.SINGLE_SUCCESS
        }

        team.sendMessage(
            plugin.lang.get(
                "kick_announcement", listOf(
                    "player" to player.name,
                    "target" to target.getNameOrUniqueId()
                )
            )
        )

        // The team name comes from the team object captured before the kick.
        target.sendMessage(plugin.lang.get("kick_received", listOf("team" to team.name)))

        return Command.SINGLE_SUCCESS
    }
}
