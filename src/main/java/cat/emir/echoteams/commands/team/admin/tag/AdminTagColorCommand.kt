/*
 * Registers an admin "color" subcommand that takes a team and either one preset name or two hex
 * colors. One word is looked up among `Team.TagColorPresets`, while two words are each prefixed
 * with '#' and parsed into a `Team.TagColor`. Both paths call `changeTagColor` inside
 * `TeamException.handle` and stop at once if the result is an error. On success they announce the
 * new full tag to the team and confirm it to the sender.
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
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import net.kyori.adventure.text.format.TextColor
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

class AdminTagColorCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    /**
     * Tree shape is color <team> <color1> [color2]: stopping after color1 runs `preset`, while
     * adding color2 runs `custom` instead.
     */
    override fun getCommand() = command("color") {
        argument("team", TeamArgument()) {
            argument("color1", StringArgumentType.word()) {
                executes(::preset)
                // Suggests lowercased preset names whose start matches the typed text, ignoring
                // case, so typing "Bl" offers every preset name beginning with "bl".
                suggests { _, builder ->
                    val words = Team.TagColorPresets.values().map { it.first.lowercase() }
                    words.filter { it.startsWith(builder.remaining, true) }.forEach(builder::suggest)
                    builder.buildFuture()
                }
                argument("color2", StringArgumentType.word()) {
                    executes(::custom)
                }
            }
        }
    }

    //change tag text
    fun execute(context: CommandContext<CommandSourceStack>): Int {
        val player = context.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = context.getArgument("team", Team::class.java)
        val tag = StringArgumentType.getString(context, "tag")

        val result = TeamException.handle(player) {
            team.changeTag(null, tag)
        }

        if (result.isError) return Command.SINGLE_SUCCESS

        team.sendMessage(plugin.lang.get("admin_tag_change_announcement")
            .toComponent(Placeholder.parsed("full_tag", team.fullTag)))

        player.sendMessage(plugin.lang.get("admin_tag_change_success")
            .toComponent(Placeholder.parsed("full_tag", team.fullTag),
                Placeholder.unparsed("team", team.name)))

        return Command.SINGLE_SUCCESS
    }

    //color 1 preset
    fun preset(context: CommandContext<CommandSourceStack>): Int {
        // A source that is not a player gets a success code and nothing changes.
        val player = context.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = context.getArgument("team", Team::class.java)
        val input = StringArgumentType.getString(context, "color1")

        // Only the input is uppercased before it is compared with each preset's first value, so
        // "red" and "Red" both match a preset named "RED". The preset's second value is the color
        // that gets applied.
        val color = Team.TagColorPresets.values().firstOrNull { it.first == input.uppercase() }?.second

        if (color == null) {
            player.sendMessage("<error>Unknown tag color</error>".toComponent())
            return Command.SINGLE_SUCCESS
        }

        // `changeTagColor` receives null as its first argument, just as in `custom`.
        val result = TeamException.handle(player) {
            team.changeTagColor(null, color)
        }

        // On error, the function returns before either message, so the team hears nothing about a
        // change that failed.
        if (result.isError) return Command.SINGLE_SUCCESS

        // `fullTag` is read after the change, so both messages show the new color.
        team.sendMessage(plugin.lang.get("admin_tag_change_announcement")
            .toComponent(Placeholder.parsed("full_tag", team.fullTag)))

        player.sendMessage(plugin.lang.get("admin_tag_change_success")
            .toComponent(Placeholder.parsed("full_tag", team.fullTag),
                Placeholder.unparsed("team", team.name)))

        return Command.SINGLE_SUCCESS
    }

    //color 1 + color 2
    fun custom(context: CommandContext<CommandSourceStack>): Int {
        val player = context.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = context.getArgument("team", Team::class.java)
        val input = StringArgumentType.getString(context, "color1")
        val input2 = StringArgumentType.getString(context, "color2")

        // The user types hex without '#', for example "ff8800". `fromHexString` returns null for
        // text it cannot parse, such as "orange".
        val color1 = TextColor.fromHexString("#$input")
        val color2 = TextColor.fromHexString("#$input2")

        // If either color is invalid, one shared error is sent and neither color is applied.
        if (color1 == null || color2 == null) {
            player.sendMessage("<error>Invalid tag color</error>".toComponent())
            return Command.SINGLE_SUCCESS
        }

        val color = Team.TagColor(color1, color2)

        val result = TeamException.handle(player) {
            team.changeTagColor(null, color)
        }

        if (result.isError) return Command.SINGLE_SUCCESS

        team.sendMessage(plugin.lang.get("admin_tag_change_announcement")
            .toComponent(Placeholder.parsed("full_tag", team.fullTag)))

        player.sendMessage(plugin.lang.get("admin_tag_change_success")
            .toComponent(Placeholder.parsed("full_tag", team.fullTag),
                Placeholder.unparsed("team", team.name)))

        return Command.SINGLE_SUCCESS
    }
}
