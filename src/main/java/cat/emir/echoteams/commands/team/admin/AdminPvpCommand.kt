/*
 * Toggles player-versus-player for a chosen team via pvp <team>, with the team as the only
 * argument. execute flips the team's current flag inside TeamException.handle. If the result is
 * not an error, it sends the team an announcement and sends the sender a confirmation that names
 * the team.
 */
package cat.emir.echoteams.commands.team.admin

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

class AdminPvpCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("pvp") {
        argument("team", TeamArgument()) {
            executes(::execute)
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)

        val result = TeamException.handle(player) {
            // The requested state is the negation of the current one, so a team with pvpEnabled
            // false is asked for true, and the reverse.
            targetTeam.togglePvp(null, !targetTeam.pvpEnabled)
        }

        if (result.isError) return Command.SINGLE_SUCCESS
        // pvpEnabled is read again after the call, so both message keys follow the flag's value at
        // that point rather than its value before the toggle.
        targetTeam.sendMessage(plugin.lang.get(if (targetTeam.pvpEnabled) "admin_pvp_enabled_announcement" else "admin_pvp_disabled_announcement", emptyList()))
        player.sendMessage(plugin.lang.get(if (targetTeam.pvpEnabled) "admin_pvp_enabled_success" else "admin_pvp_disabled_success", listOf(
            "team" to targetTeam.name
        )))

        return Command.SINGLE_SUCCESS
    }

}
