/*
 * Registers an "add" subcommand that sends or accepts an alliance between the caller's team and a
 * target team. It gets a player through getPlayerIfTeam, resolves the caller's team, and runs
 * team.ally inside TeamException.handle. A null result ends the command. Otherwise the byte it
 * returns chooses between announcing a new request, which also notifies the target team's owner,
 * and announcing an accepted alliance to both teams.
 */
package cat.emir.echoteams.commands.team.ally

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import cat.emir.echoteams.getPlayerIfTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

class AllyAddCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand() = command("add") {
        argument("team", TeamArgument()) {
            executes(::execute)
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java) ?: return Command.SINGLE_SUCCESS

        // Assumes the player returned above has a team; a null team here throws.
        val team = player.getTeam()!!

        // The target team's name is passed as a placeholder so any error message can name it.
        val result = TeamException.handle(player, listOf("target_team" to targetTeam.name)) {
            team.ally(player, targetTeam)
        }.data ?: return Command.SINGLE_SUCCESS

        // 0 means a new ally request was sent; otherwise the alliance was accepted
        if (result == 0.toByte()) {
            team.sendMessage(plugin.lang.get(
                "ally_announcement",
                listOf("player" to player.name, "target_team" to targetTeam.name)
            ))
            // If the owner is offline, getPlayer returns null and the safe call skips the notice.
            // The team id is spliced into the raw template as text, while the team name goes in as
            // an unparsed placeholder, so markup in the name is not interpreted.
            plugin.server.getPlayer(targetTeam.owner)?.sendMessage(
                plugin.lang.get("ally_received")
                    .replace("{target_team_id}", team.id)
                    .toComponent(Placeholder.unparsed("target_team", team.name))
            )
        } else {
            // Each team's announcement names the other team.
            team.sendMessage(plugin.lang.get("ally_accepted_announcement", listOf("target_team" to targetTeam.name)))
            targetTeam.sendMessage(plugin.lang.get("ally_accepted_announcement", listOf("target_team" to team.name)))
        }

        return Command.SINGLE_SUCCESS
    }
}
