/*
 * Toggles social spy for the calling player and confirms the new state with a localized message.
 * The state is a set of UUIDs in the companion object, shared by every instance of this command,
 * and each call flips the caller's membership in it.
 */
package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.echolib.extensions.toComponent
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import java.util.UUID

class AdminSocialSpyCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    companion object {
        /**
         * Holds the UUIDs of players with social spy on. It lives only in memory, so it starts
         * empty whenever the class is loaded.
         */
        val toggledPlayers = mutableSetOf<UUID>()
    }

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("socialspy") {
            executes(::execute)
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS

        // For example, a first call adds the UUID and sends the enabled message, and a second call
        // removes it and sends the disabled message.
        if (player.uniqueId !in toggledPlayers) {
            toggledPlayers += player.uniqueId
            player.sendMessage(plugin.lang.get("admin_social_spy_enabled").toComponent())
        } else {
            toggledPlayers -= player.uniqueId
            player.sendMessage(plugin.lang.get("admin_social_spy_disabled").toComponent())
        }

        return Command.SINGLE_SUCCESS
    }
}
