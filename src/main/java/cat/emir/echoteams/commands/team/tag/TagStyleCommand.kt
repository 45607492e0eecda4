/*
 * Registers a "style" subcommand that takes a single word and tab-completes the TagStyle keys in
 * lowercase. On execution it uppercases the typed name and looks it up with fromKey, and it
 * rejects unknown names with an error message. A valid style is applied through changeTagStyle
 * inside TeamException.handle. On success it sends the same tag_change_announcement as the set
 * command. Unlike set, this command has no config requirement.
 */
package cat.emir.echoteams.commands.team.tag

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

class TagStyleCommand(plugin: EchoTeams) :
    PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> =
        command("style") {
            argument("style", StringArgumentType.word()) {
                executes(::execute)
                // Each key is lowercased and kept only if it starts with the text typed so far,
                // ignoring case, so typing "Bo" or "bo" offers every key beginning with "bo".
                suggests { _, builder ->
                    Team.TagStyle.values()
                        .map { it.key.lowercase() }
                        .filter { it.startsWith(builder.remaining, ignoreCase = true) }
                        .forEach(builder::suggest)

                    // The future completes with only the suggestions that passed the filter.
                    builder.buildFuture()
                }
            }
        }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        val tagStyleName = StringArgumentType.getString(ctx, "style")
        // Uppercasing before lookup lets any casing the player types, including the lowercase
        // suggestions, reach fromKey in one form; null means no key matched.
        val tagStyle = Team.TagStyle.fromKey(tagStyleName.uppercase())
        // The team is fetched before the style check, so the non-null assertion throws for a
        // player with no team even when the style name is invalid.
        val team = player.getTeam()!!
        if (tagStyle == null) {
            player.sendMessage("<error>Unknown tag style</error>".toComponent())
            return Command.SINGLE_SUCCESS
        }

        val result = TeamException.handle(player) {
            team.changeTagStyle(player, tagStyle)
        }
        // An error result returns early, so no announcement is sent for a style that was not
        // applied.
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
