/*
 * Handles the "invite" subcommand: a sender who passes getPlayerIfTeam invites the chosen online
 * player to their own team. On success the team is told about the invite and the target is sent a
 * message naming the team. Errors from Team.invite go through TeamException.handle, which gets the
 * target's name as the "target" placeholder.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.argument.ArgumentTypes
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

class InviteCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("invite") {
            argument("player", ArgumentTypes.player()) {
                executes(::execute)
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        val target = ctx.getPlayer("player") ?: return Command.SINGLE_SUCCESS
        // The !! assumes that any player returned by getPlayerIfTeam has a team; a null here would
        // throw.
        val team = player.getTeam()!!

        val result = TeamException.handle(player, listOf("target" to target.name)) {
            team.invite(player, target)
        }
        if (result.isError) return Command.SINGLE_SUCCESS

        // This line runs only after invite succeeded, so the team never hears about an invite that
        // was refused.
        team.sendMessage(plugin.lang.get("invite_announcement", listOf("player" to player.name, "target" to target.name)))

        // {team_id} is replaced as plain text before parsing, while the team name goes in as an
        // unparsed MiniMessage placeholder, so any tags in the name show as literal text. For
        // example, a team with id "red" fills "{team_id}" with "red".
        target.sendMessage(plugin.lang.get("invite_received").replace(
            "{team_id}", team.id).toComponent(Placeholder.unparsed("team", team.name)))
        return Command.SINGLE_SUCCESS
    }
}
