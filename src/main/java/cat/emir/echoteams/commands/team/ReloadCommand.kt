/*
 * Adds a reload subcommand that runs the plugin's reload and tells the sender how long it took.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent

import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext

import io.papermc.paper.command.brigadier.CommandSourceStack

class ReloadCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("reload") {
            // Senders without the echoteams.reload permission fail this requirement, so the
            // command is not available to them.
            requires { it.sender.hasPermission("echoteams.reload") }

            executes(::execute)
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val time = plugin.reload()
        // The number returned by reload is shown with an ms suffix, wrapped in primary and
        // secondary tags that toComponent parses.
        ctx.source.sender.sendMessage("<primary>Reloaded configuration and language in <secondary>${time}ms</secondary>.</primary>".toComponent())
        return Command.SINGLE_SUCCESS
    }
}
