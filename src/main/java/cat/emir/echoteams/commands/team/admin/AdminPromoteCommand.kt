/*
 * Lets an admin promote a member of a chosen team through the Brigadier command tree promote
 * <team> <player>. getCommand builds the nodes and hands the parsed context to execute. execute
 * resolves the sender, team and offline player, then runs the promotion inside
 * TeamException.handle. Only when that gives no error does it announce the promotion to the team
 * and confirm it to the sender.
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

class AdminPromoteCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("promote") {
        argument("team", TeamArgument()) {
            argument("player", ArgumentTeamMemberArgument()) {
                executes(::execute)
            }
        }
    }

    /**
     * Every path returns Command.SINGLE_SUCCESS. That includes a sender that is not a player, an
     * unresolved player argument and a failed promotion, and none of those early returns sends a
     * message from this method.
     */
    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)
        val targetPlayer = ctx.getOfflinePlayer("player") ?: return Command.SINGLE_SUCCESS

        val result = TeamException.handle(player, listOf(
            "target" to targetPlayer.getNameOrUniqueId()
        )) {
            // The sender is not passed to promote and only receives the messages afterwards.
            targetTeam.promote(null, targetPlayer)
        }

        if (result.isError) return Command.SINGLE_SUCCESS
        targetTeam.sendMessage(plugin.lang.get("admin_promote_announcement", listOf(
            "target" to targetPlayer.getNameOrUniqueId()
        )))
        player.sendMessage(plugin.lang.get("admin_promote_success", listOf(
            "target" to targetPlayer.getNameOrUniqueId(),
            "team" to targetTeam.name
        )))

        return Command.SINGLE_SUCCESS
    }

}
