/*
 * Registers a "remove" subcommand that takes a team and asks the sender's team to unally it. If
 * unally throws TeamException, the sender gets an error message built from the reason and nothing
 * is announced. On success, both teams get the "unally_announcement" entry naming the other team.
 */
package cat.emir.echoteams.commands.team.ally

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.theme.ThemeManager
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import cat.emir.echoteams.getPlayerIfTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import org.bukkit.entity.Player
import java.util.Locale

class AllyRemoveCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("remove") {
            argument("team", TeamArgument()) {
                executes(::execute)
            }
        }
    }

    /** Unally from a given team. */
    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player: Player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        val targetTeam: Team = ctx.getArgument("team", Team::class.java) ?: return Command.SINGLE_SUCCESS

        val team = player.getTeam()!!
        try {
            team.unally(player, targetTeam)
        } catch (error: TeamException) {
            // Report the failure to the sender using the language entry for the reason
            val message = EchoTeams.instance.lang.getOrNull("errors." + error.reason.name.lowercase(Locale.ROOT))
                ?: error.message
                ?: "<fatal>Missing message for error ${error.reason.name}.</fatal>"
            // The theme resolver lets the message use theme tags alongside the placeholders.
            val resolvers = mutableListOf<TagResolver>(ThemeManager.instance.createTagResolver())
            for ((key, value) in listOf("target_team" to targetTeam.name)) {
                // Unparsed, so tag syntax in a team name is shown as plain text and not read as
                // MiniMessage.
                resolvers.add(Placeholder.unparsed(key, value))
            }
            player.sendRichMessage(message, TagResolver.resolver(resolvers))
            return Command.SINGLE_SUCCESS
        }

        // Each side's announcement names the other team, so both members see whom they are no
        // longer allied with.
        team.sendMessage(
            plugin.lang.get("unally_announcement", listOf("target_team" to targetTeam.name)),
        )
        targetTeam.sendMessage(
            plugin.lang.get("unally_announcement", listOf("target_team" to team.name)),
        )
        return Command.SINGLE_SUCCESS
    }
}
