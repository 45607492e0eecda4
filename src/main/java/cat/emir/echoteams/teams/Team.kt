/*
 * Models one team: its owner, admins and members, pending invites and ally requests, level and XP,
 * and the tag settings shown in chat. Every public action checks its rules, changes the in-memory
 * state, then writes the changed fields through the plugin's team database. When a nullable player
 * is passed, that player's team membership and role are checked. When it is null, those checks are
 * skipped for server-side or admin calls. Disband and ownership transfer run twice: the first call
 * only opens a confirmation dialog, and the confirmed call does the work. Chat helpers fire a
 * cancellable event, deliver to online players, then copy the message to the console and to spying
 * admins.
 */
package cat.emir.echoteams.teams

import cat.emir.echoteams.Constants
import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.api.events.AllyChatEvent
import cat.emir.echoteams.api.events.TeamChatEvent
import cat.emir.echoteams.commands.team.admin.AdminSocialSpyCommand
import cat.emir.echoteams.database.TeamDatabase
import cat.emir.echoteams.dialogs.DisbandDialog
import cat.emir.echoteams.dialogs.TransferDialog
import cat.emir.echoteams.echolib.extensions.toComponent
import java.time.Instant
import java.util.LinkedHashSet
import java.util.UUID
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.TextColor
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

/**
 * The owner is held apart from the admins and members sets, and a player's role depends on which
 * of the three holds their UUID. The tag defaults to the name given at construction.
 */
class Team(
    val id: String,
    var name: String,
    var owner: UUID,
    val admins: MutableSet<UUID>,
    val members: MutableSet<UUID>,
    @JvmField var level: Int = 1,
    @JvmField var xp: Long = 0L,
    var tag: String = name,
    var tagColor: TagColor = TagColor(TextColor.color(0xFFD59D), TextColor.color(0xF4A261)),
    var tagStyle: TagStyle = TagStyle.ROUND,
    var tagEnabled: Boolean = false,
    @JvmField var maxMembers: Int = 6,
    var pvpEnabled: Boolean = false,
    val allies: MutableSet<Team>,
    val createdAt: Instant
) {
    val plugin = EchoTeams.instance
    private val database = plugin.teamDatabase
    /**
     * Pending invites live only in this private set, and no database call in this class receives
     * them.
     */
    private val invites = LinkedHashSet<UUID>()
    /**
     * Teams this one has asked to ally with, held only in memory. Team does not override equals,
     * so lookups match the exact same Team instance.
     */
    private val allyRequests = LinkedHashSet<Team>()

    /**
     * Reads the required level from config on each call, so a config reload changes the result
     * without touching the team.
     */
    fun isTagUnlocked(): Boolean {
        return level >= plugin.config.rootNode.node("tag", "required_level").int
    }

    /**
     * Builds a MiniMessage string that wraps the escaped tag in the style's brackets and the
     * inside color, all inside the outside color. For example, tag "Foo" with ROUND gives
     * <outside>(<inside>Foo</inside>)</outside>, with each color written as its hex string.
     */
    val fullTag: String get() {
        // Escaping keeps tag markup typed by players from being parsed as MiniMessage formatting.
        val escapedTag = MiniMessage.miniMessage().escapeTags(tag)
        return "<${tagColor.outside.asHexString()}>${tagStyle.start}<${tagColor.inside.asHexString()}>$escapedTag</${tagColor.inside.asHexString()}>${tagStyle.end}</${tagColor.outside.asHexString()}>"
    }

    /**
     * The union removes duplicates, so a UUID in more than one role is counted once by getSize.
     */
    fun getAllMembers(): Set<UUID> = admins + members + owner

    /**
     * Players who are not online return null from getPlayer and are dropped.
     */
    fun getAllOnlineMembers(): Set<Player> = getAllMembers().mapNotNull { plugin.server.getPlayer(it) }.toSet()

    fun getSize(): Int = getAllMembers().size

    fun isOwner(target: OfflinePlayer) = owner == target.uniqueId

    fun isAdmin(target: OfflinePlayer) = admins.contains(target.uniqueId)

    fun isMember(target: OfflinePlayer) = members.contains(target.uniqueId)

    fun isInTeam(target: OfflinePlayer) = getAllMembers().contains(target.uniqueId)

    fun isInTeam(uuid: UUID) = getAllMembers().contains(uuid)

    fun canModerate(target: OfflinePlayer) = isOwner(target) || isAdmin(target)

    /**
     * Returns true or throws, so callers use it purely as a guard.
     */
    private fun checkIfInTeam(target: OfflinePlayer) = if (isInTeam(target)) true else throw TeamException.notInTeam()

    fun disband(player: Player, dialogConfirmed: Boolean = false) {
        checkIfInTeam(player)
        if (!isOwner(player)) throw TeamException.requiresOwner()
        // Without confirmation, this opens the dialog and returns at once. The dialog is expected
        // to call back with dialogConfirmed set to true.
        if (!dialogConfirmed) DisbandDialog(this).open(player).also { return }
        database.deleteTeam(id)
    }

    fun adminDisband(admin: Player, dialogConfirmed: Boolean = false) {
        // Unlike disband, this checks neither membership nor ownership of the admin.
        if (!dialogConfirmed) DisbandDialog(this, true).open(admin).also { return }
        database.deleteTeam(id)
    }

    /**
     * A null player skips the ownership check and the name rules as well, so server calls can set
     * any name.
     */
    fun rename(player: Player?, name: String) {
        player?.let {
            checkIfInTeam(it)
            if (!isOwner(it)) throw TeamException.requiresOwner()
            checkNameRules(name)
        }
        this.name = name
        database.updateName(this, name)
        // Unless the tag is configured as independent, the tag follows the name and is saved in a
        // second update.
        if (!plugin.config.rootNode.node("tag", "independent").boolean) {
            this.tag = name
            database.updateTag(this, name)
        }
    }

    fun transferOwnership(player: Player, target: OfflinePlayer, dialogConfirmed: Boolean = false) {
        checkIfInTeam(player)
        checkIfInTeam(target)
        if (!isOwner(player)) throw TeamException.requiresOwner()
        if (isOwner(target)) throw TeamException.cannotExecuteOnOwner()
        if (!dialogConfirmed) TransferDialog(this, target).open(player).also { return }
        // The target leaves both role sets before the old owner becomes an admin. This way the
        // target ends up only as owner, and the previous owner keeps moderation rights.
        admins.remove(target.uniqueId)
        admins.add(owner)
        members.remove(target.uniqueId)
        this.owner = target.uniqueId
        // Owner, admins and members are each written, because all three changed.
        database.updateOwner(this, target.uniqueId)
        database.updateAdmins(this)
        database.updateMembers(this)
    }

    fun adminTransferOwnership(admin: Player, target: OfflinePlayer, dialogConfirmed: Boolean = false) {
        checkIfInTeam(target)
        if (isOwner(target)) throw TeamException.cannotExecuteOnOwner()
        if (!dialogConfirmed) TransferDialog(this, target, true).open(admin).also { return }
        // This matches transferOwnership after its checks, except the acting admin need not belong
        // to the team.
        admins.remove(target.uniqueId)
        admins.add(owner)
        members.remove(target.uniqueId)
        this.owner = target.uniqueId
        database.updateOwner(this, target.uniqueId)
        database.updateAdmins(this)
        database.updateMembers(this)
    }

    /**
     * Only an owner may promote. An admin target is rejected, so only a plain member can move into
     * the admins set.
     */
    fun promote(player: Player? = null, target: OfflinePlayer) {
        checkIfInTeam(target)
        player?.let {
            checkIfInTeam(it)
            if (!isOwner(it)) throw TeamException.requiresOwner()
        }
        if (isOwner(target)) throw TeamException.cannotExecuteOnOwner()
        if (isAdmin(target)) throw TeamException.cannotExecuteOnAdmin()
        members.remove(target.uniqueId)
        admins.add(target.uniqueId)
        database.updateAdmins(this)
        database.updateMembers(this)
    }

    fun demote(player: Player? = null, target: OfflinePlayer) {
        checkIfInTeam(target)
        player?.let {
            checkIfInTeam(it)
            if (!isOwner(it)) throw TeamException.requiresOwner()
        }
        if (isOwner(target)) throw TeamException.cannotExecuteOnOwner()
        // Rejecting plain members leaves only admins as valid targets.
        if (isMember(target)) throw TeamException.cannotExecuteOnMember()
        admins.remove(target.uniqueId)
        members.add(target.uniqueId)
        database.updateAdmins(this)
        database.updateMembers(this)
    }

    fun kick(player: Player? = null, target: OfflinePlayer) {
        checkIfInTeam(target)
        player?.let {
            checkIfInTeam(it)
            when {
                !canModerate(it) -> throw TeamException.requiresAdminOrOwner()
                // Admins may kick plain members but not other admins. The owner passes both checks
                // and may kick anyone except themselves.
                isAdmin(it) && isAdmin(target) -> throw TeamException.cannotExecuteOnAdminAsAdmin()
            }
        }
        if (isOwner(target)) throw TeamException.cannotExecuteOnOwner()
        // Only the set holding the target's role is edited and saved.
        if (isAdmin(target)) {
            admins.remove(target.uniqueId)
            database.updateAdmins(this)
        } else {
            members.remove(target.uniqueId)
            database.updateMembers(this)
        }
    }

    fun leave(player: Player) {
        if (player.getTeam() == null) throw TeamException.notInTeam()
        checkIfInTeam(player)
        // An owner must transfer ownership or disband, since leaving would leave the team without
        // an owner.
        if (isOwner(player)) throw TeamException.Leave.cannotLeaveAsOwner()
        if (isAdmin(player)) {
            admins.remove(player.uniqueId)
            database.updateAdmins(this)
        } else {
            members.remove(player.uniqueId)
            database.updateMembers(this)
        }
    }

    /**
     * The target must not already be in a team. The invite is only recorded here, and the target
     * becomes a member in acceptInvite.
     */
    fun invite(player: Player? = null, target: OfflinePlayer) {
        if (target.getTeam() != null) throw TeamException.alreadyInATeam()
        player?.let {
            checkIfInTeam(it)
            if (!canModerate(it)) throw TeamException.requiresAdminOrOwner()
        }
        // The size check counts current players, not pending invites. For example, with maxMembers
        // 6 and 5 players, two invites can be sent. The first accept reaches 6, and the second
        // accept then fails with teamFull.
        if (getSize() >= maxMembers) throw TeamException.Invite.teamFull()
        if (invites.contains(target.uniqueId)) throw TeamException.Invite.alreadyInvited()
        invites += target.uniqueId
    }

    fun acceptInvite(target: OfflinePlayer) {
        if (target.getTeam() != null) throw TeamException.alreadyInATeam()
        // Size and team membership are checked again at accept time, because both may have changed
        // since the invite was sent.
        if (getSize() >= maxMembers) throw TeamException.Invite.teamFull()
        if (!invites.contains(target.uniqueId)) throw TeamException.Invite.notInvited()
        invites -= target.uniqueId
        members += target.uniqueId
        database.updateMembers(this)
    }

    fun declineInvite(target: OfflinePlayer) {
        // A player who has since joined another team cannot decline; the invite then stays in the
        // set.
        if (target.getTeam() != null) throw TeamException.alreadyInATeam()
        if (!invites.contains(target.uniqueId)) throw TeamException.Invite.notInvited()
        invites -= target.uniqueId
    }

    /**
     * Returns 1 when an alliance is formed and 0 when only a request is stored. Team A asking B
     * stores B in A's requests. When B later asks A, that stored request is found, removed and
     * both sides become allies.
     */
    fun ally(player: Player? = null, targetTeam: Team): Byte {
        if (allies.contains(targetTeam)) throw TeamException.Ally.alreadyAllied()
        player?.let {
            checkIfInTeam(it)
            if (!isOwner(it)) throw TeamException.requiresOwner()
        }
        // Ids are compared here, while the sets compare Team instances.
        if (this.id == targetTeam.id) throw TeamException.Ally.cannotAllySelf()
        // If this team has already send a request, it'll throw an exception.
        if (allyRequests.contains(targetTeam)) throw TeamException.Ally.alreadyRequested()
        // If this team has already received a request from target team, accept it.
        if (targetTeam.allyRequests.contains(this)) {
            // Both teams' ally sets are changed and saved, so the alliance stays symmetric.
            targetTeam.allyRequests -= this
            targetTeam.allies += this
            allies += targetTeam
            database.updateAllies(this)
            database.updateAllies(targetTeam)
            return 1 // We return Byte 1 if the alliance is made.
        }
        allyRequests += targetTeam
        return 0 // We'll return Byte 0 if the request has been sent.
    }

    fun unally(player: Player?, targetTeam: Team) {
        if (!allies.contains(targetTeam)) throw TeamException.Ally.notAllied()
        player?.let {
            checkIfInTeam(it)
            if (!isOwner(it)) throw TeamException.requiresOwner()
        }
        // Both sides are removed and saved, mirroring how ally creates the link.
        targetTeam.allies -= this
        allies -= targetTeam
        database.updateAllies(this)
        database.updateAllies(targetTeam)
    }

    /**
     * The new tag is stored as given. Its MiniMessage tags are escaped only when fullTag is built.
     */
    fun changeTag(player: Player? = null, newTag: String) {
        player?.let {
            checkIfInTeam(it)
            if (!isOwner(it)) throw TeamException.requiresOwner()
        }
        this.tag = newTag
        database.updateTag(this, newTag)
    }

    fun toggleTag(player: Player? = null, toggle: Boolean) {
        player?.let {
            checkIfInTeam(it)
            if (!isOwner(it)) throw TeamException.requiresOwner()
        }
        this.tagEnabled = toggle
        database.updateTagEnabled(this, toggle)
    }

    fun changeTagColor(player: Player? = null, color: TagColor) {
        player?.let {
            checkIfInTeam(it)
            if (!isOwner(it)) throw TeamException.requiresOwner()
        }
        this.tagColor = color
        database.updateTagColor(this, color)
    }

    fun changeTagStyle(player: Player? = null, style: TagStyle) {
        player?.let {
            checkIfInTeam(it)
            if (!isOwner(it)) throw TeamException.requiresOwner()
        }
        this.tagStyle = style
        database.updateTagStyle(this, style)
    }

    /**
     * Unlike the tag settings, PvP may be changed by admins as well as by the owner.
     */
    fun togglePvp(player: Player? = null, toggle: Boolean) {
        player?.let {
            checkIfInTeam(it)
            if (!canModerate(it)) throw TeamException.requiresAdminOrOwner()
        }
        this.pvpEnabled = toggle
        database.updatePvpEnabled(this, toggle)
    }

    /**
     * These setters have no permission or range checks, so callers must pass values they have
     * already checked.
     */
    fun setMaxMembers(maxMembers: Int) {
        this.maxMembers = maxMembers
        database.updateMaxMembers(this, maxMembers)
    }

    fun setLevel(level: Int) {
        this.level = level
        database.updateLevel(this, level)
    }

    fun setXP(xp: Long) {
        this.xp = xp
        database.updateXP(this, xp)
    }

    /**
     * Bypasses invites, the member limit and permissions. It only refuses players who are already
     * in a team.
     */
    fun forceJoin(target: OfflinePlayer) {
        if (target.getTeam() != null) throw TeamException.alreadyInATeam()
        members += target.uniqueId
        database.updateMembers(this)
    }

    /**
     * Allows at most one level-up per call, and leftover XP carries over. For example, level 2
     * needing 100 XP with 80 stored, adding 50 gives 130. That becomes level 3 with 30 XP. At
     * MAX_LEVEL, XP keeps growing with no level change.
     */
    fun addXP(xp: Long) {
        this.xp += xp
        if (level < plugin.levelManager.MAX_LEVEL) {
            val requiredXp = plugin.levelManager.getXpToNextLevel(level)
            if (this.xp >= requiredXp) {
                level++
                this.xp -= requiredXp

                // Save changes to DB
                database.updateLevel(this, level)

                val tagRequiredLevel = plugin.config.rootNode.node("tag", "required_level").int
                sendMessage(plugin.lang.get("level_up_announcement", listOf("level" to level.toString())))

                // The hint is sent only on the exact level that unlocks the tag, not on later
                // level-ups.
                if (level == tagRequiredLevel) {
                    sendMessage(plugin.lang.get("level_up_unlocked_tag_hint", emptyList()))
                }
            }
        }
        // Save XP changes to DB
        database.updateXP(this, this.xp)
    }

    fun sendMessage(message: Component) {
        getAllOnlineMembers().forEach { it.sendMessage(message) }
    }

    fun sendTeamChatMessage(player: Player?, message: Component) {
        // Flattening to plain text drops colors and formatting before the String overload handles
        // the message.
        val plainTextMsg = PlainTextComponentSerializer.plainText().serialize(message)
        sendTeamChatMessage(player, plainTextMsg)
    }

    fun sendTeamChatMessage(player: Player?, message: String) {
        // Listeners may cancel the event. When they do, neither team members nor spies receive
        // anything.
        val event = TeamChatEvent(player, this, message)
        plugin.server.pluginManager.callEvent(event)
        if (event.isCancelled) return
        // The message is placed as an unparsed plain component, so text typed by players cannot
        // inject MiniMessage tags. A null player is shown as "Server".
        sendMessage(
            plugin.lang.get("team_chat_format").toComponent(
                Placeholder.unparsed("player", player?.name ?: "Server"),
                Placeholder.component("message", PlainTextComponentSerializer.plainText().deserialize(message))
            )
        )
        // The spy copy adds the team name, so spying admins can tell which team spoke.
        sendSocialSpyMessage(
            plugin.lang.get("admin_social_spy_team_chat_format").toComponent(
                Placeholder.unparsed("team", name),
                Placeholder.unparsed("player", player?.name ?: "Server"),
                Placeholder.component("message", PlainTextComponentSerializer.plainText().deserialize(message))
            )
        )
    }

    fun sendAllyChatMessage(player: Player, allyTeam: Team, message: Component) {
        val plainTextMsg = PlainTextComponentSerializer.plainText().serialize(message)
        sendAllyChatMessage(player, allyTeam, plainTextMsg)
    }

    fun sendAllyChatMessage(player: Player, allyTeam: Team, message: String) {
        val event = AllyChatEvent(player, this, allyTeam, message)
        plugin.server.pluginManager.callEvent(event)
        if (event.isCancelled) return
        (getAllOnlineMembers() + allyTeam.getAllOnlineMembers()).forEach {
            it.sendMessage(
                plugin.lang.get("ally_chat_format").toComponent(
                    Placeholder.unparsed("team", name),
                    Placeholder.unparsed("target_team", allyTeam.name),
                    Placeholder.unparsed("player", player.name),
                    Placeholder.component("message", PlainTextComponentSerializer.plainText().deserialize(message))
                )
            )
        }
        sendSocialSpyMessage(
            plugin.lang.get("admin_social_spy_ally_chat_format").toComponent(
                Placeholder.unparsed("team", name),
                Placeholder.unparsed("target_team", allyTeam.name),
                Placeholder.unparsed("player", player.name),
                Placeholder.component("message", PlainTextComponentSerializer.plainText().deserialize(message))
            )
        )
    }

    /**
     * The console always gets the message. Spying players who are in this team are skipped,
     * because they already received the normal copy.
     */
    private fun sendSocialSpyMessage(message: Component) {
        plugin.server.consoleSender.sendMessage(message)
        // The loop runs over a copy, so players can be removed from the shared toggled set while
        // iterating.
        for (uuid in AdminSocialSpyCommand.toggledPlayers.toList()) {
            if (isInTeam(uuid)) continue
            // Offline players are skipped but stay toggled.
            val player = plugin.server.getPlayer(uuid) ?: continue
            // A player who lost the admin permission is switched off spying for good, not just
            // skipped this time.
            if (!player.hasPermission(Constants.ADMIN_PERMISSION)) {
                AdminSocialSpyCommand.toggledPlayers.remove(player.uniqueId)
                continue
            }
            player.sendMessage(message)
        }
    }

    companion object {
        /**
         * Picks 8 characters from 26 letters and 10 digits.
         */
        private fun generateId(): String {
            val charPool = ('A'..'Z') + ('0'..'9')
            return (1..8).joinToString("") { charPool.random().toString() }
        }

        private fun checkNameRules(name: String) {
            val plugin = EchoTeams.instance
            val rootNode = plugin.config.rootNode
            val teamDb = plugin.teamDatabase
            // The first failing rule decides the exception: minimum length, then maximum length,
            // then regex, then uniqueness.
            when {
                name.length < rootNode.node("name", "min_length").int -> throw TeamException.Create.tooShort()
                name.length > rootNode.node("name", "max_length").int -> throw TeamException.Create.tooLong()
                // The regex must match the whole name. A missing regex setting makes the !!
                // operator throw a NullPointerException.
                !name.matches(Regex(rootNode.node("name", "regex").string!!)) -> throw TeamException.Create.invalidCharacters()
                // The uniqueness check uses case-sensitive equals over the teams already held in
                // the database's teams map.
                rootNode.node("name", "unique").boolean && teamDb.teams.values.any { it.name.equals(name) } -> throw TeamException.nameAlreadyExists()
            }
        }

        /**
         * @param force Skips the name rule checks.
         */
        fun create(name: String, owner: OfflinePlayer, force: Boolean = false): Team {
            // The already-in-a-team check applies even when force is true. create itself writes
            // nothing to the database.
            if (owner.getTeam() != null) throw TeamException.alreadyInATeam()
            if (!force) checkNameRules(name)
            return Team(
                id = generateId(),
                name = name,
                owner = owner.uniqueId,
                admins = linkedSetOf(),
                members = linkedSetOf(),
                allies = linkedSetOf(),
                createdAt = Instant.now()
            )
        }
    }

    class TagColor(
        val inside: TextColor,
        val outside: TextColor,
    ) {
        /**
         * Takes inside and outside colors as packed RGB integers.
         */
        constructor(inside: Int, outside: Int) : this(TextColor.color(inside), TextColor.color(outside))

        /**
         * Written as the inside hex color, a semicolon, then the outside hex color.
         */
        override fun toString() = "${inside.asHexString()};${outside.asHexString()}"
    }

    object TagColorPresets {
        /**
         * Same colors as the default tagColor in Team's constructor.
         */
        val DEFAULT = TagColor(0xFFD59D, 0xF4A261)

        fun values() = listOf(
            "DEFAULT" to DEFAULT,
        )
    }

    /**
     * Each style is a key plus the bracket strings placed before and after the tag in fullTag.
     */
    class TagStyle(
        val key: String,
        val start: String,
        val end: String,
    ) {

        companion object {
            val ROUND = TagStyle("ROUND", "(", ")")
            val SQUARE = TagStyle("SQUARE", "[", "]")
            val BRACES = TagStyle("BRACES", "{", "}")
            val ANGLE = TagStyle("ANGLE", "<", ">")

            private val VALUES = listOf(ROUND, SQUARE, BRACES, ANGLE)

            /**
             * Returns null for an unknown key, and the match is case-sensitive.
             */
            fun fromKey(searchKey: String) = VALUES.find { it.key == searchKey }
            fun values() = VALUES
        }

    }
}
