/*
 * Toggles PvP for the sender's team and announces the new state to the team. The sender must
 * resolve to a player with a team, and an error result from TeamException.handle ends the command
 * before the announcement.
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

class PvpCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("pvp") {
            executes(::execute)
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        val team = player.getTeam()!!

        // The requested state is the negation of the current one; for example, with PvP off,
        // togglePvp gets true, and the next line reads true and picks pvp_enabled_announcement.
        TeamException.handle(player) { team.togglePvp(player, !team.pvpEnabled) }.takeIf { it.isError }?.let { return Command.SINGLE_SUCCESS }
        team.sendMessage(plugin.lang.get(if (team.pvpEnabled) "pvp_enabled_announcement" else "pvp_disabled_announcement", listOf("player" to player.name)))

        return Command.SINGLE_SUCCESS
    }
}
