/*
 * Handles the "accept" subcommand: Brigadier turns the "team" argument into a Team through
 * TeamArgument, and execute asks that team to accept the calling player's invite. A failure from
 * acceptInvite goes through TeamException.handle, and every path returns Command.SINGLE_SUCCESS.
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

class InviteAcceptCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("accept") {
            argument("team", TeamArgument()) {
                executes(::execute)
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // If getPlayer yields null, the command stops here and still returns success to Brigadier.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = ctx.getArgument("team", Team::class.java)
        val result = TeamException.handle(player, listOf("target" to player.name)) {
            team.acceptInvite(player)
        }
        // The team is told about the join only when handle reports no error, so a refused accept
        // announces nothing.
        if (result.isError) return Command.SINGLE_SUCCESS

        team.sendMessage(plugin.lang.get("invite_accepted_announcement", listOf("player" to player.name)))
        return Command.SINGLE_SUCCESS
    }
}
