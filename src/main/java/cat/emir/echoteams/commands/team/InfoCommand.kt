/*
 * Serves the team info subcommand. With no argument it shows the sender's own team; with one
 * argument it first tries an exact online player name and falls back to a team name. Every path
 * ends in buildInfoMessage, which assembles one MiniMessage template from the team's fields and
 * the viewer's permissions and turns it into a Component. Tab completion offers team names and
 * online player names together.
 */
package cat.emir.echoteams.commands.team

import cat.emir.echoteams.Constants
import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.getPlayerIfTeam
import cat.emir.echoteams.withCommas
import cat.emir.echoteams.arguments.getNameOrUniqueId
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.UUID

class InfoCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand() = command("info") {
        executes(::infoSelf)

        // string() takes one word or a quoted phrase, so a team name containing spaces must be
        // typed in quotes.
        argument("team", StringArgumentType.string()) {
            executes { ctx ->
                val input = StringArgumentType.getString(ctx, "team")
                // Player lookup comes first, so if an online player and a team share the same
                // text, the player's team is shown.
                val targetPlayer = plugin.server.getPlayerExact(input)

                if (targetPlayer != null) {
                    // Argument is an online player, so get their info.
                    infoPlayer(ctx, targetPlayer)
                } else {
                    // Not a player, so treat it as a team name.
                    infoTeamName(ctx, input)
                }
            }
            suggests { _, builder ->
                val teamNames = plugin.teamDatabase.teams.values.map { it.name }
                val playerNames = plugin.server.onlinePlayers.map { it.name }

                val combined = teamNames + playerNames

                // Both lists are filtered by a case-insensitive prefix of what has been typed, so
                // "re" keeps both "Red" and "rebels".
                combined.filter { it.startsWith(builder.remaining, ignoreCase = true) }.forEach { builder.suggest(it) }

                builder.buildFuture()
            }
        }
    }

    fun infoSelf(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayerIfTeam() ?: return Command.SINGLE_SUCCESS
        // The !! holds only if getPlayerIfTeam returns players who have a team; a null here would
        // throw.
        val team = player.getTeam()!!

        player.sendMessage(buildInfoMessage(player, team))

        return Command.SINGLE_SUCCESS
    }

    fun infoPlayer(ctx: CommandContext<CommandSourceStack>, target: Player): Int {
        val team = target.getTeam()

        if (team == null) {
            // The name goes in as an unparsed placeholder, so any tag-like text in it is shown
            // literally.
            ctx.source.sender.sendMessage(plugin.lang["errors.not_in_team"].toComponent(Placeholder.unparsed("target", target.name)))

            return Command.SINGLE_SUCCESS
        }

        // The sender, not the target, is passed in, so whether the admin-only team id appears
        // depends on who runs the command.
        ctx.source.sender.sendMessage(buildInfoMessage(ctx.source.sender, team))

        return Command.SINGLE_SUCCESS
    }

    fun infoTeamName(ctx: CommandContext<CommandSourceStack>, nameInput: String): Int {
        // fromName yields a collection; when several teams match, only the first is shown.
        val team = plugin.teamManager.fromName(nameInput)

        if (team.isEmpty()) {
            ctx.source.sender.sendMessage(plugin.lang["errors.team_not_found_name", listOf("team" to nameInput)])
            return Command.SINGLE_SUCCESS
        }

        ctx.source.sender.sendMessage(buildInfoMessage(ctx.source.sender, team.first()))

        return Command.SINGLE_SUCCESS
    }

    /**
     * Applied to team and ally names so that markup inside a name is displayed as text instead of
     * styling the message.
     */
    private fun escapeTags(text: String): String = MiniMessage.miniMessage().escapeTags(text)

    /**
     * Each UUID becomes its name or UUID text followed by a dot coloured by online state, with a
     * hover reading Online or Offline; entries are joined by single spaces, and an empty
     * collection gives an empty string.
     */
    private fun buildPlayerList(uuids: Collection<UUID>): String {
        return uuids.map { uuid -> plugin.server.getOfflinePlayer(uuid) }.map { offlinePlayer ->
            val name = offlinePlayer.getNameOrUniqueId()

            name + "<hover:show_text:'${if (offlinePlayer.isOnline) "<success>Online</success>" else "<error>Offline</error>"}'>" +
                "${if (offlinePlayer.isOnline) " <success>\u25CF</success> " else " <error>\u25CF</error> "}</hover>"
        }.joinToString(" ")
    }

    /**
     * The tag line has three states: unlocked and enabled shows the tag, unlocked but disabled
     * shows it struck through, and locked shows a hover with the required level, e.g. level 3
     * against a requirement of 5 reads "(3 / 5)".
     */
    fun buildInfoMessage(player: CommandSender, team: Team): Component {
        // Read from the tag.required_level config node only to fill the locked-tag hover text.
        val tagRequiredLevel = plugin.config.rootNode.node("tag", "required_level").int

        // trimIndent strips the common indentation but keeps the line breaks, which become
        // separate lines in the chat message; the creation time is always formatted in UTC.
        return """
            <primary>Team <secondary>${escapeTags(team.name)}</secondary> (<secondary>${team.getSize()}/${team.maxMembers}</secondary>) ${
                if (player.hasPermission(Constants.ADMIN_PERMISSION)) {
                    "(<hover:show_text:'<success>Click to copy team id.</success>'><click:copy_to_clipboard:${team.id}><secondary>${team.id}</secondary></click></hover>)"
                } else {
                    ""
                }
            }</primary>
            <primary>Owner: <secondary>${buildPlayerList(setOf(team.owner))}</secondary></primary>
            ${if (team.admins.isNotEmpty()) {
                "<primary>Admins (${team.admins.size}): <secondary>${buildPlayerList(team.admins)}</secondary></primary>"
            } else {
                "<primary>Admins (0): <secondary>None</secondary></primary>"
            }}
            ${if (team.members.isNotEmpty()) {
                "<primary>Members (${team.members.size}): <secondary>${buildPlayerList(team.members)}</secondary></primary>"
            } else {
                "<primary>Members (0): <secondary>None</secondary></primary>"
            }}
            <primary>Level: <secondary>${team.level}</secondary> | XP: <secondary>${team.xp.withCommas()} <primary>/</primary> ${plugin.levelManager.getXpToNextLevel(team.level).withCommas()}</secondary></primary>
            ${if (team.isTagUnlocked()) {
                if (team.tagEnabled) {
                    "<primary>Tag: <secondary>${team.fullTag}</secondary></primary>"
                } else {
                    "<primary>Tag: <hover:show_text:'<error>Tag disabled.</error>'><st><secondary>${team.fullTag}</secondary></st></hover></primary>"
                }
            } else {
                "<primary>Tag: <hover:show_text:'<error>Requires team level $tagRequiredLevel. (${team.level} / $tagRequiredLevel)</error>'><error>Locked</error></hover></primary>"
            }}
            <primary>Pvp: <secondary>${if (team.pvpEnabled) "<success>Enabled</success>" else "<error>Disabled</error>"}</secondary></primary>
            ${if (team.allies.isNotEmpty()) {
                "<primary>Allies (${team.allies.size}): <secondary>${team.allies.joinToString(", ") { ally -> escapeTags(ally.name) }}</secondary></primary>"
            } else {
                "<primary>Allies (0): <secondary>None</secondary></primary>"
            }}
            <primary>Created At: <secondary>${DateTimeFormatter.ofPattern("MM/dd/yyyy h:mm:ss a z").format(team.createdAt.atZone(
                ZoneId.of("UTC")))}</secondary></primary>
        """.trimIndent().toComponent()
    }
}
