/*
 * Adds an admin "set" subcommand that takes a team and a tag string and replaces that team's tag.
 * getCommand builds the argument tree and hands parsed input to execute. execute calls changeTag
 * with null as its first argument inside TeamException.handle, then messages both the team and the
 * sender only if that call did not report an error.
 */
package cat.emir.echoteams.commands.team.admin.tag

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

class AdminTagSetCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("set") {
        argument("team", TeamArgument()) {
            // StringArgumentType.string() takes one word or a quoted phrase, so a tag containing
            // spaces must be typed inside quotes.
            argument("tag", StringArgumentType.string()) {
                executes(::execute)
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // If getPlayer yields null, the command ends here with no message and still returns
        // SINGLE_SUCCESS.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS

        val team = ctx.getArgument("team", Team::class.java)
        val newTag = StringArgumentType.getString(ctx, "tag")

        val result = TeamException.handle(player) {
            team.changeTag(null, newTag)
        }

        // On error neither the team nor the sender gets the messages below.
        if (result.isError) return Command.SINGLE_SUCCESS

        // fullTag is read after the change, so both messages show the new tag; it is inserted as
        // parsed MiniMessage so its formatting renders, while the team name below is unparsed and
        // shows literally.
        team.sendMessage(plugin.lang.get("admin_tag_change_announcement").toComponent(Placeholder.parsed("full_tag", team.fullTag)))

        player.sendMessage(
            plugin.lang.get("admin_tag_change_success").toComponent(
                Placeholder.parsed("full_tag", team.fullTag),
                Placeholder.unparsed("team", team.name)
            )
        )

        return Command.SINGLE_SUCCESS
    }

}
