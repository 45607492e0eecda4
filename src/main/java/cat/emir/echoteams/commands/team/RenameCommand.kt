/*
 * Renames the sender's team to a string argument and announces the new name to the team. The
 * sender must resolve to a player with a team, and an error result from TeamException.handle ends
 * the command before the announcement.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.arguments.StringArgumentType.string
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext

import io.papermc.paper.command.brigadier.CommandSourceStack

class RenameCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("rename") {
            // Brigadier's string() takes a single word or a quoted phrase, so a name with spaces
            // must be quoted.
            argument<String>("name", string()) {
                executes(::execute)
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        val name = StringArgumentType.getString(ctx, "name")
        val team = player.getTeam()!!

        // The min and max values are read from the name.min_length and name.max_length config
        // nodes on every call and passed as text for the placeholders in error messages.
        TeamException.handle(
            player,
            listOf(
                Pair("target", player.name),
                Pair("min", plugin.config.rootNode.node("name", "min_length").int.toString()),
                Pair("max", plugin.config.rootNode.node("name", "max_length").int.toString())
            )
        ) { team.rename(player, name) }.takeIf { it.isError }?.let { return Command.SINGLE_SUCCESS }
        // team.name is read after rename, so the announcement shows the name the team holds now.
        team.sendMessage(plugin.lang.get("rename_announcement", listOf("name" to team.name)))

        return Command.SINGLE_SUCCESS
    }
}
