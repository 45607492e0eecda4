/*
 * Registers a "set" subcommand whose "tag" argument accepts one word or a quoted phrase, and
 * exposes it only when the config flag tag.independent is true. On execution it resolves the
 * sender as a team player and asks the team to change its tag inside TeamException.handle. Only if
 * that succeeds is the new full tag announced to the whole team. Every path returns
 * SINGLE_SUCCESS, so outcomes reach the player through messages rather than the return code.
 */
package cat.emir.echoteams.commands.team.tag

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

class TagSetCommand(plugin: EchoTeams) :
    PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> =
        command("set") {
            // The requirement is checked against the live config node, so a false value hides and
            // blocks the command.
            requires { plugin.config.rootNode.node("tag", "independent").getBoolean() }
            argument("tag", StringArgumentType.string()) {
                executes(::execute)
            }
        }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // A null result stops execution here without sending any message of its own.
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS

        val tag = StringArgumentType.getString(ctx, "tag")
        // The non-null assertion throws if the player has no team.
        val team = player.getTeam()!!

        val result = TeamException.handle(player) {
            team.changeTag(player, tag)
        }
        // On an error result, stop before announcing a change that did not happen.
        if (result.isError) return Command.SINGLE_SUCCESS

        team.sendMessage(
            plugin.lang.get("tag_change_announcement").toComponent(
                Placeholder.parsed("full_tag", team.fullTag),
                Placeholder.unparsed("player", player.name)
            )
        )
        return Command.SINGLE_SUCCESS
    }

}
