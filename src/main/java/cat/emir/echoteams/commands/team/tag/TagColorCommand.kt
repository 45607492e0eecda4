/*
 * Registers a "color" subcommand that sets a team's tag color either from a named preset (one
 * word) or from two custom hex colors (two words). In the Brigadier tree, "color1" alone runs
 * preset, and "color1" plus "color2" runs custom behind a config-driven requires check. Both
 * executors resolve the sender through getPlayerIfTeam and apply the change inside
 * TeamException.handle. They announce the new tag to the team only on success. Every path returns
 * SINGLE_SUCCESS, so failures surface only as chat messages.
 */
package cat.emir.echoteams.commands.team.tag

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.Team.TagColor
import cat.emir.echoteams.teams.Team.TagColorPresets
import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command.SINGLE_SUCCESS
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import net.kyori.adventure.text.format.TextColor
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import org.bukkit.entity.Player

class TagColorCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("color") {
            argument<String>("color1", StringArgumentType.word()) {
                executes(::preset)
                // Suggests lowercased preset names whose start matches the typed text, ignoring
                // case, so a partly typed word narrows the list.
                suggests { _, builder ->
                    TagColorPresets.values()
                        .map { it.first.lowercase() }
                        .filter { it.startsWith(builder.remaining, true) }
                        .forEach { builder.suggest(it) }
                    builder.buildFuture()
                }

                argument<String>("color2", StringArgumentType.word()) {
                    // Non-players, players without a team and teams below the level fail this
                    // check, so the "color2" branch is not available to them and custom can't run.
                    requires {
                        val sender = it.sender as? Player
                        if (sender != null) {
                            val team = sender.getTeam()
                            if (team != null) {
                                // Both settings are read from the config each time the predicate
                                // runs, so config changes apply without rebuilding the command.
                                val reqLevel = plugin.config.rootNode.node(
                                    "tag",
                                    "color",
                                    "custom",
                                    "required_level"
                                ).int
                                val reqPermission = plugin.config.rootNode.node(
                                    "tag",
                                    "color",
                                    "custom",
                                    "require_permission"
                                ).boolean

                                // At least: with required_level 5, a level-5 team passes.
                                if (team.level >= reqLevel) {
                                    // A permission check is added only when "require_permission"
                                    // is true; otherwise the level alone decides.
                                    if (reqPermission) return@requires sender.hasPermission("echoteams.tag.color.custom")
                                    else return@requires true
                                }
                            }
                        }

                        return@requires false
                    }

                    executes(::custom)
                }
            }
        }
    }

    fun preset(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return SINGLE_SUCCESS

        // Uppercasing the input and comparing exactly with each preset's first value makes the
        // match case-insensitive, since suggestions are lowercased.
        val colorId = StringArgumentType.getString(ctx, "color1").uppercase()
        val preset = TagColorPresets.values().find { it.first == colorId }
        val color = preset?.second
        val team = player.getTeam()!!

        if (color == null) {
            player.sendMessage("<error>Unknown tag color</error>".toComponent())
            return SINGLE_SUCCESS
        }

        // When handle reports an error, the method returns early, so no announcement is sent for a
        // failed change.
        val result = TeamException.handle(player) { team.changeTagColor(player, color) }
        if (result.isError) return SINGLE_SUCCESS
        // The full tag is inserted parsed so its own MiniMessage formatting renders, while the
        // player name stays literal text.
        team.sendMessage(plugin.lang["tag_change_announcement"].toComponent(
            Placeholder.parsed("full_tag", team.fullTag),
            Placeholder.unparsed("player", player.name)
        ))
        return SINGLE_SUCCESS
    }

    fun custom(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return SINGLE_SUCCESS

        // A "#" is prepended so players type bare hex such as "ff8800". fromHexString gives null
        // for malformed input, which is caught below.
        val color1 = TextColor.fromHexString("#" + StringArgumentType.getString(ctx, "color1"))
        val color2 = TextColor.fromHexString("#" + StringArgumentType.getString(ctx, "color2"))
        val team = player.getTeam()!!

        if (color1 == null || color2 == null) {
            player.sendMessage("<error>Invalid tag color</error>".toComponent())
            return SINGLE_SUCCESS
        }

        // The order is kept, so the first typed color becomes the first component of the TagColor.
        val color = TagColor(color1, color2)

        val result = TeamException.handle(player) { team.changeTagColor(player, color) }
        if (result.isError) return SINGLE_SUCCESS
        team.sendMessage(plugin.lang["tag_change_announcement"].toComponent(
            Placeholder.parsed("full_tag", team.fullTag),
            Placeholder.unparsed("player", player.name)
        ))
        return SINGLE_SUCCESS
    }
}
