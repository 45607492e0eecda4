/*
 * Adds an admin "style" subcommand that sets a team's tag style from a TagStyle key. Tab
 * completion offers the lowercased keys, and execute uppercases the typed word before looking it
 * up with fromKey. An unknown key ends with an inline error message. A known one goes to
 * changeTagStyle inside TeamException.handle, and on success the same announcement and
 * confirmation keys as the set command are sent.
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

class AdminTagStyleCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("style") {
        argument("team", TeamArgument()) {
            // word() accepts only an unquoted word, which matches single-token style keys.
            argument("style", StringArgumentType.word()) {
                executes(::execute)
                // Suggestions filter case-insensitively on what is typed so far, so typing "A" or
                // "a" offers every key starting with "a", shown lowercase.
                suggests { _, builder ->
                    Team.TagStyle.values()
                        .map { it.key.lowercase() }
                        .filter { it.startsWith(builder.remaining, ignoreCase = true) }
                        .forEach(builder::suggest)

                    builder.buildFuture()
                }
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS

        val team = ctx.getArgument("team", Team::class.java)

        val styleKey = StringArgumentType.getString(ctx, "style")
        // Uppercasing makes lookup case-insensitive: a suggested lowercase key such as "abc" is
        // looked up as "ABC".
        val style = Team.TagStyle.fromKey(styleKey.uppercase())

        if (style == null) {
            // This text is written inline rather than taken from plugin.lang, and the command
            // still returns SINGLE_SUCCESS.
            player.sendMessage("<error>Unknown tag style</error>".toComponent())
            return Command.SINGLE_SUCCESS
        }

        val result = TeamException.handle(player) {
            team.changeTagStyle(null, style)
        }

        // Messages are skipped when handle reports an error.
        if (result.isError) return Command.SINGLE_SUCCESS

        // fullTag is read after changeTagStyle, so the announcement reflects the new style.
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
