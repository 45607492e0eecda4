/*
 * Handles the team tag toggle subcommand: the sender must resolve to a player with a team, whose
 * tag flag is flipped, and if no team error occurs the whole team is told who changed it. Every
 * path returns SINGLE_SUCCESS.
 */
package cat.emir.echoteams.commands.team.tag

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam

import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext

import io.papermc.paper.command.brigadier.CommandSourceStack

class TagToggleCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("toggle") {
            executes(::execute)
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>) : Int {
        // Senders that do not resolve to a team player end here without any change.
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS

        // Throws if the player has no team at this point.
        val team = player.getTeam()!!

        // CATCH ALL TEAM EXCEPTIONS AND HANDLE THEM, IF ANY
        val result = TeamException.handle(player) {
            team.toggleTag(player, !team.tagEnabled)
        }
        if (result.isError) return Command.SINGLE_SUCCESS

        // tagEnabled is read after toggleTag returns, so the key follows whatever state the call
        // left, e.g. enabled if it was off before.
        team.sendMessage(
            plugin.lang.get(
                if (team.tagEnabled) "tag_enabled_announcement" else "tag_disabled_announcement",
                listOf("player" to player.name)
            )
        )

        return Command.SINGLE_SUCCESS
    }
}
