/*
 * Renames a chosen team via rename <team> <name>, where Brigadier's string type accepts one word
 * or a quoted phrase. execute runs the rename inside TeamException.handle. If that succeeds, it
 * confirms the old and new names to the sender before announcing the new name to the team.
 */
package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class AdminRenameCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("rename") {
        argument("team", TeamArgument()) {
            argument("name", StringArgumentType.string()) {
                executes(::execute)
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)
        val name = StringArgumentType.getString(ctx, "name")
        // The old name is captured before the rename because targetTeam.name is read again
        // afterwards, so renaming Red to Blue reports old_name Red and new_name Blue.
        val oldName = targetTeam.name

        val result = TeamException.handle(player) {
            targetTeam.rename(null, name)
        }

        if (result.isError) return Command.SINGLE_SUCCESS
        // new_name is read from the team after the call, not taken from the typed argument.
        player.sendMessage(plugin.lang.get("admin_rename_success", listOf(
            "old_name" to oldName,
            "new_name" to targetTeam.name
        )))
        targetTeam.sendMessage(plugin.lang.get("rename_announcement", listOf(
            "name" to targetTeam.name
        )))

        return Command.SINGLE_SUCCESS
    }

}
