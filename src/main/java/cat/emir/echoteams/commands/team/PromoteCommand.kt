/*
 * Registers a promote subcommand that takes one team-member argument and promotes that player
 * within the caller's team. It follows the kick flow: resolve the caller and the target, run
 * team.promote inside TeamException.handle, and on success announce the promotion to the team.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.arguments.TeamMemberArgument
import cat.emir.echoteams.arguments.getNameOrUniqueId
import cat.emir.echoteams.arguments.getOfflinePlayer
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import org.bukkit.OfflinePlayer

class PromoteCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("promote") {
            argument("player", TeamMemberArgument()) {
                executes(::execute)
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS

        // If the argument does not resolve to an offline player, the command returns without
        // touching the team.
        val target: OfflinePlayer = ctx.getOfflinePlayer("player") ?: return Command.SINGLE_SUCCESS
        // getPlayerIfTeam already ensured the player is in a team
        val team = player.getTeam()!!

        // What a promotion changes and who may perform it is decided inside team.promote; this
        // method only reacts to whether handle reports an error.
        val result = TeamException.handle(player, listOf("target" to target.getNameOrUniqueId())) {
            team.promote(player, target)
        }

        if (result.isError) {
            return Command.SINGLE_SUCCESS
        }

        // Only the team announcement is sent; unlike kick, the target gets no separate message.
        team.sendMessage(
            plugin.lang.get(
                "promote_announcement", listOf(
                    "player" to player.name,
                    "target" to target.getNameOrUniqueId()
                )
            )
        )

        return Command.SINGLE_SUCCESS
    }
}
