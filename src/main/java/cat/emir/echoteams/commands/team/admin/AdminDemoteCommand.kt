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

/**
 * Admin subcommand `demote <team> <player>`.
 *
 * Demotes a member of the given team. It must be executed by a player and
 * performs the action directly against the target team.
 *
 * Usage:
 * ```
 * admin demote <team> <player>
 * ```
 *
 * @param plugin The plugin instance this command belongs to.
 */
class AdminDemoteCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    /**
     * Constructs the Brigadier command tree for the admin `demote` subcommand.
     *
     * Structure:
     * ```
     * admin demote <team> <player>
     * ```
     *
     * - `<team>` An existing team object.
     * - `<player>` A team member to be demoted.
     *
     * @return The fully constructed Brigadier `LiteralArgumentBuilder`.
     */
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("demote") {
        argument("team", TeamArgument()) {
            argument("player", ArgumentTeamMemberArgument()) {
                executes(::execute)
            }
        }
    }

    /**
     * Executes the admin `demote` subcommand after syntax validation.
     *
     * Flow:
     * 1. Resolve team and target players.
     * 2. Attempt to demote the target.
     * 3. Handle any potential `TeamException` errors.
     * 4. Broadcast demotion announcement to the team and admin.
     *
     * @param ctx The Brigadier context containing parsed arguments and source.
     * @return Always 1.
     */
    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // Only a player may run this command; any other source returns here without acting.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = ctx.getArgument("team", Team::class.java)
        // Stop if the player argument does not resolve to a known player.
        val targetPlayer = ctx.getOfflinePlayer("player") ?: return Command.SINGLE_SUCCESS

        // The target's name is passed as a placeholder so an error message can name who could not
        // be demoted.
        val result = TeamException.handle(player, listOf("target" to targetPlayer.getNameOrUniqueId())) {
            // Null stands in for the acting member, so no member of the team is given as the one
            // demoting.
            team.demote(null, targetPlayer)
        }

        // Stop here so neither the team nor the admin is told of a demotion that failed.
        if (result.isError) return Command.SINGLE_SUCCESS

        team.sendMessage(
            plugin
                .lang.get("admin_demote_announcement", listOf("target" to targetPlayer.getNameOrUniqueId()))
        )

        player.sendMessage(
            plugin.lang.get(
                "admin_demote_success",
                listOf(
                    "target" to targetPlayer.getNameOrUniqueId(),
                    "team" to team.name
                )
            )
        )

        // 1 is returned on every path, failures included, so errors reach the sender only through
        // messages.
        return Command.SINGLE_SUCCESS
    }
}
