/*
 * Handles the admin "chat <team> [hidden] <message>" subcommand, which posts a message into a
 * team's chat. Without "hidden", a player sender posts under their own name, while a console
 * sender is routed to the hidden path. The hidden path posts with no sender and labels the copy
 * "Server". Either path also shows the sender a copy in the social spy format, unless their unique
 * id is in AdminSocialSpyCommand.toggledPlayers.
 */
package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.Team

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext

import io.papermc.paper.command.brigadier.CommandSourceStack

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer

import org.bukkit.entity.Player

class AdminChatCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("chat") {
            argument("team", TeamArgument()) {
                // Brigadier prefers a literal child whose name matches the input, so a message
                // starting with "hidden" always takes this branch.
                subcommand("hidden") {
                    argument("message", StringArgumentType.greedyString()) {
                        executes(::messageHidden)
                    }
                }
                argument("message", StringArgumentType.greedyString()) {
                    executes(::message)
                }
            }
        }
    }

    fun message(ctx: CommandContext<CommandSourceStack>): Int {
        // The fallback works because both branches define the "team" and "message" arguments that
        // messageHidden reads.
        val sender = ctx.getPlayer() ?: return messageHidden(ctx)

        val message = StringArgumentType.getString(ctx, "message")

        val team = ctx.getArgument("team", Team::class.java)

        team.sendTeamChatMessage(sender, message)

        // players with social spy enabled already see the message
        if (sender.uniqueId !in AdminSocialSpyCommand.toggledPlayers ) {
            sender.sendMessage(
                plugin.lang.get("admin_social_spy_team_chat_format").toComponent(
                    Placeholder.unparsed("team", team.name),
                    Placeholder.unparsed("player", sender.name),
                    Placeholder.component("message", PlainTextComponentSerializer.plainText().deserialize(message))
                )
            )

        }

        return Command.SINGLE_SUCCESS
    }

    fun messageHidden(ctx: CommandContext<CommandSourceStack>): Int {
        val message = StringArgumentType.getString(ctx, "message")

        val team = ctx.getArgument("team", Team::class.java)

        team.sendTeamChatMessage(null, message)

        // Only player senders can be in the spy set, so the console always gets the echo below.
        if (ctx.source.sender is Player && (ctx.source.sender as Player).uniqueId in AdminSocialSpyCommand.toggledPlayers) {

            return Command.SINGLE_SUCCESS
        }

        ctx.source.sender.sendMessage(
            plugin.lang.get("admin_social_spy_team_chat_format").toComponent(
                Placeholder.unparsed("team", team.name),
                Placeholder.unparsed("player", "Server"),
                Placeholder.component("message", PlainTextComponentSerializer.plainText().deserialize(message))
            )
        )


        return Command.SINGLE_SUCCESS
    }

}
