/*
 * Handles the team chat subcommand. With no argument, it flips the caller's entry in a shared
 * in-memory set of player UUIDs. With a message argument, it hands the text to the caller's team
 * for delivery. Both paths return single success even when the caller is rejected.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import java.util.UUID

class ChatCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> =
        command("chat") {
            executes(::toggle)

            // The greedy string takes the rest of the input, spaces included, so "chat hello all"
            // sends "hello all".
            argument("message", StringArgumentType.greedyString()) {
                executes(::message)
            }
        }

    // The toggle state will not be saved across a reload or restart.
    fun toggle(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS

        if (player.uniqueId !in toggledPlayers) {
            toggledPlayers.add(player.uniqueId)
            player.sendMessage(plugin.lang["team_chat_enabled"].toComponent())
        } else {
            toggledPlayers.remove(player.uniqueId)
            player.sendMessage(plugin.lang["team_chat_disabled"].toComponent())
        }
        return Command.SINGLE_SUCCESS
    }

    fun message(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        val message = StringArgumentType.getString(ctx, "message")
        // The non-null assertion relies on getPlayerIfTeam having returned a player who has a
        // team; if the player has no team, this line throws.
        val team = player.getTeam()!!

        team.sendTeamChatMessage(player, message)
        return Command.SINGLE_SUCCESS
    }

    companion object {
        /**
         * This set lives in the companion object, so every ChatCommand instance reads and changes
         * the same one.
         */
        val toggledPlayers = mutableSetOf<UUID>()
    }
}
