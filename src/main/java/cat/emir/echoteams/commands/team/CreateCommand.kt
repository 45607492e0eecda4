/*
 * Handles the create subcommand for senders with the echoteams.create permission. A cancellable
 * pre-create event runs first, so listeners can block creation before anything changes. The team
 * manager then builds the team inside TeamException.handle, which gets placeholders for any error
 * text. The post-create event fires and the creator gets a success message only when a team comes
 * back.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.api.events.PlayerPreTeamCreateEvent
import cat.emir.echoteams.api.events.PlayerTeamCreateEvent
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class CreateCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> =
        command("create") {
            requires { it.sender.hasPermission("echoteams.create") }

            // A plain string argument takes one word or a quoted phrase, so team names with spaces
            // must be quoted.
            argument("name", StringArgumentType.string()) {
                executes(::execute)
            }
        }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val name = StringArgumentType.getString(ctx, "name")

        val preEvent = PlayerPreTeamCreateEvent(player, name)
        plugin.server.pluginManager.callEvent(preEvent)
        if (preEvent.isCancelled) return Command.SINGLE_SUCCESS

        // The min and max placeholders are read from the name.min_length and name.max_length
        // config nodes on each call.
        val handleResult = TeamException.handle(
            player,
            listOf(
                "target" to player.name,
                "min" to plugin.config.rootNode.node("name", "min_length").int.toString(),
                "max" to plugin.config.rootNode.node("name", "max_length").int.toString()
            )
        ) {
            plugin.teamManager.new(name, player)
        }

        // A null result means handle took the error path, so no event or success message follows.
        val team = handleResult.data ?: return Command.SINGLE_SUCCESS

        val event = PlayerTeamCreateEvent(player, team)
        plugin.server.pluginManager.callEvent(event)

        player.sendMessage(
            plugin.lang.get(
                "create_success",
                listOf("name" to team.name)
            )
        )
        return Command.SINGLE_SUCCESS
    }
}
