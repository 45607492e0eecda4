/*
 * Registers a "toggle" subcommand that takes a team argument and, when a player runs it, flips
 * that team's tag flag. The flip runs inside TeamException.handle, and the command stops there if
 * the result is an error. On success the team gets an announcement and the player gets a
 * confirmation naming the team.
 */
package cat.emir.echoteams.commands.team.admin.tag

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class AdminTagToggleCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand() = command("toggle") {
        argument("team", TeamArgument()) {
            executes(::execute)
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // Non-player senders get no reply, but Brigadier is still told the command succeeded.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)

        val result = TeamException.handle(player) {
            // Passes the negation of the current flag, so each run flips it: if tagEnabled is
            // true, this calls toggleTag(null, false).
            targetTeam.toggleTag(null, !targetTeam.tagEnabled)
        }
        // A failed toggle returns here, so neither message below is sent.
        if (result.isError) return Command.SINGLE_SUCCESS

        // tagEnabled is read after the toggle, so both message keys describe the new state.
        targetTeam.sendMessage(
            plugin.lang.get(
                if (targetTeam.tagEnabled) "admin_tag_enabled_announcement"
                else "admin_tag_disabled_announcement"
            ).toComponent()
        )
        player.sendMessage(
            plugin.lang.get(
                if (targetTeam.tagEnabled) "admin_tag_enabled_success"
                else "admin_tag_disabled_success", listOf(
                    "team" to targetTeam.name
                )
            )
        )

        return Command.SINGLE_SUCCESS
    }
}
