/*
 * Drives the /team admin subcommands through scripted server input and checks three things for
 * each action: the reply to the operator who ran it, the announcement that reaches the owning
 * team, and the team state that results. Every test starts from the same fixture built by
 * bobOwnsFoo, in which Alice is an operator outside Foo, so the commands are shown to act on a
 * team the sender does not belong to. Command lines are plain strings passed to run, with the
 * sender's name in front, and the text replies are compared with msg renderings of the language
 * keys.
 */
package cat.emir.echoteams

import cat.emir.echoteams.commands.team.admin.AdminSocialSpyCommand
import cat.emir.echoteams.commands.team.ally.AllyChatCommand
import cat.emir.echoteams.teams.Team
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** Alice (an operator, in no team) runs the admin commands on Foo, owned by Bob. */
class AdminCommandsTest : ServerTest() {

    /**
     * Joins Alice as operator, then Bob and any extra players, and has Bob create Foo; the
     * trailing news calls drain each player's pending messages, so later news checks see only what
     * the test itself causes.
     */
    private fun bobOwnsFoo(vararg others: String) {
        runAll("join Alice op", "join Bob", *others.map { "join $it" }.toTypedArray(), "Bob /team create Foo")
        (others.toList() + "Bob" + "Alice").forEach { news(it) }
    }

    /**
     * Puts the admin prefix in front, so that a("pvp Foo") sends "Alice /team admin pvp Foo".
     */
    private fun a(cmd: String) = run("Alice /team admin $cmd")

    private fun uuid(name: String) = player(name).uniqueId

    @Test
    fun setMaxMembers() {
        bobOwnsFoo()
        // The success reply goes to Alice, while the matching announcement reaches Bob as the
        // owner of Foo.
        assertEquals(msg("admin_set_max_members_success", "team" to "Foo", "max_members" to "3"), a("setmaxmembers Foo 3"))
        assertEquals(msg("admin_set_max_members_announcement", "max_members" to "3"), news("Bob"))
        assertEquals(3, team("Foo").maxMembers)
        // Zero is not accepted as a cap, so the value stays at the 3 set just above.
        a("setmaxmembers Foo 0")
        assertEquals(3, team("Foo").maxMembers)
    }

    @Test
    fun level() {
        bobOwnsFoo()
        fun ann(l: Int) = msg("admin_level_set_announcement", "level" to "$l")
        assertEquals(msg("admin_level_set_success", "team" to "Foo", "level" to "10"), a("level Foo set 10"))
        assertEquals(ann(10), news("Bob"))
        // Add and remove are relative: 10 plus 5 gives 15 and 15 minus 3 gives 12, and each
        // announcement carries the new total rather than the amount changed.
        assertEquals(msg("admin_level_add_success", "team" to "Foo", "level" to "5"), a("level Foo add 5"))
        assertEquals(ann(15), news("Bob"))
        assertEquals(msg("admin_level_remove_success", "team" to "Foo", "level" to "3"), a("level Foo remove 3"))
        assertEquals(ann(12), news("Bob"))
        assertEquals(12, team("Foo").level)
        // XP is given a non-zero value first so the reset below can be seen to clear it as well;
        // the news call drops Bob's XP announcement.
        a("xp Foo set 7")
        news("Bob")
        // Reset is reported with the same message as setting level 1, and it also brings xp back
        // to 0.
        assertEquals(msg("admin_level_set_success", "team" to "Foo", "level" to "1"), a("level Foo reset"))
        assertEquals(ann(1), news("Bob"))
        assertEquals(1, team("Foo").level)
        assertEquals(0L, team("Foo").xp)
    }

    @Test
    fun levelAndXpBounds() {
        bobOwnsFoo()
        val foo = team("Foo")
        // Both 0 and 51 lie outside the range 1 to 50 checked below, so neither reply contains the
        // success message and the level stays at its starting 1.
        for (n in listOf(0, 51)) {
            assertFalse(a("level Foo set $n").contains(msg("admin_level_set_success", "team" to "Foo", "level" to "$n")))
            assertEquals(1, foo.level)
        }
        a("level Foo set 49")
        a("level Foo add 1")
        assertEquals(50, foo.level)
        // At the cap of 50, adding 1 more is refused with the max-level error rather than clamped,
        // and the level stays 50.
        assertEquals(msg("errors.admin_level_max", "max_level" to "50"), a("level Foo add 1"))
        assertEquals(50, foo.level)
        a("level Foo set 3")
        // 3 minus 2 lands exactly on the minimum of 1; removing 1 more would reach 0 and is
        // refused.
        a("level Foo remove 2")
        assertEquals(1, foo.level)
        assertEquals(msg("errors.admin_level_min", "min_level" to "1"), a("level Foo remove 1"))
        assertEquals(1, foo.level)
        a("xp Foo set 5")
        // Removing exactly the current 5 reaches the floor of 0; the next removal of 1 is refused
        // and xp stays at 0.
        a("xp Foo remove 5")
        assertEquals(0L, foo.xp)
        assertEquals(msg("errors.admin_xp_min", "min_xp" to "0"), a("xp Foo remove 1"))
        assertEquals(0L, foo.xp)
    }

    @Test
    fun xp() {
        bobOwnsFoo()
        fun ann(x: Int) = msg("admin_xp_set_announcement", "xp" to "$x")
        // 100 plus 50 gives 150 and 150 minus 30 gives 120; as with levels, each announcement
        // shows the new total.
        assertEquals(msg("admin_xp_set_success", "team" to "Foo", "xp" to "100"), a("xp Foo set 100"))
        assertEquals(ann(100), news("Bob"))
        assertEquals(msg("admin_xp_add_success", "team" to "Foo", "xp" to "50"), a("xp Foo add 50"))
        assertEquals(ann(150), news("Bob"))
        assertEquals(msg("admin_xp_remove_success", "team" to "Foo", "xp" to "30"), a("xp Foo remove 30"))
        assertEquals(ann(120), news("Bob"))
        assertEquals(120L, team("Foo").xp)
        // Reset uses the same message as setting xp to 0.
        assertEquals(msg("admin_xp_set_success", "team" to "Foo", "xp" to "0"), a("xp Foo reset"))
        assertEquals(ann(0), news("Bob"))
        assertEquals(0L, team("Foo").xp)
    }

    @Test
    fun rename() {
        bobOwnsFoo()
        assertEquals(msg("admin_rename_success", "old_name" to "Foo", "new_name" to "Bar"), a("rename Foo Bar"))
        // Bob gets the ordinary player-facing rename announcement, not an admin-specific one.
        assertEquals(msg("rename_announcement", "name" to "Bar"), news("Bob"))
        assertNull(teamOrNull("Foo"))
        // The tag follows the new name.
        assertEquals("Bar", team("Bar").tag)
    }

    @Test
    fun invite() {
        bobOwnsFoo("Carol")
        assertEquals(msg("admin_invite_success", "target" to "Carol", "team" to "Foo"), a("invite Foo Carol"))
        assertEquals(msg("admin_invite_announcement", "target" to "Carol"), news("Bob"))
        // The invite Carol receives holds an accept command that names the team as "id:" followed
        // by its id, but accepting by the plain name works too.
        assertTrue(news("Carol").contains("/team accept \"id:${team("Foo").id}\""))
        run("Carol /team accept Foo")
        assertTrue(team("Foo").isMember(player("Carol")))
    }

    @Test
    fun kick() {
        bobOwnsFoo("Carol")
        // Carol is forced into Foo so that Bob can promote her; the replies from that setup are
        // drained before the kick.
        a("join Foo Carol")
        runAll("Bob /team promote Carol")
        listOf("Bob", "Carol").forEach { news(it) }
        // An admin of the team can be kicked by the operator; only the owner is refused, with the
        // owner-specific error.
        assertEquals(msg("admin_kick_success", "target" to "Carol", "team" to "Foo"), a("kick Foo Carol"))
        assertEquals(msg("admin_kick_announcement", "target" to "Carol"), news("Bob"))
        assertEquals(msg("kick_received", "team" to "Foo"), news("Carol"))
        assertFalse(team("Foo").isInTeam(player("Carol")))
        assertEquals(msg("errors.cannot_execute_on_owner", "target" to "Bob"), a("kick Foo Bob"))
        assertTrue(team("Foo").isOwner(player("Bob")))
    }

    @Test
    fun promoteAndDemote() {
        bobOwnsFoo("Carol")
        a("join Foo Carol")
        listOf("Bob", "Carol").forEach { news(it) }
        val foo = team("Foo")
        assertEquals(msg("admin_promote_success", "target" to "Carol", "team" to "Foo"), a("promote Foo Carol"))
        assertEquals(msg("admin_promote_announcement", "target" to "Carol"), news("Bob"))
        // Promotion moves Carol out of the members and into the admins, so a second promote is
        // refused because she is already an admin; demote moves her back, and a second demote is
        // refused in turn.
        assertTrue(foo.isAdmin(player("Carol")) && !foo.isMember(player("Carol")))
        assertEquals(msg("errors.cannot_execute_on_admin", "target" to "Carol"), a("promote Foo Carol"))
        assertEquals(msg("admin_demote_success", "target" to "Carol", "team" to "Foo"), a("demote Foo Carol"))
        assertEquals(msg("admin_demote_announcement", "target" to "Carol"), news("Bob"))
        assertTrue(foo.isMember(player("Carol")) && !foo.isAdmin(player("Carol")))
        assertEquals(msg("errors.cannot_execute_on_member", "target" to "Carol"), a("demote Foo Carol"))
    }

    @Test
    fun pvp() {
        bobOwnsFoo()
        // pvp takes no on or off argument; each call flips the flag, which starts out disabled.
        assertEquals(msg("admin_pvp_enabled_success", "team" to "Foo"), a("pvp Foo"))
        assertEquals(msg("admin_pvp_enabled_announcement"), news("Bob"))
        assertTrue(team("Foo").pvpEnabled)
        assertEquals(msg("admin_pvp_disabled_success", "team" to "Foo"), a("pvp Foo"))
        assertEquals(msg("admin_pvp_disabled_announcement"), news("Bob"))
        assertFalse(team("Foo").pvpEnabled)
    }

    @Test
    fun join() {
        bobOwnsFoo("Carol")
        // Naming a target puts that player into the team; Alice gets the reply for another player
        // and Bob sees the usual accepted announcement.
        assertEquals(msg("admin_join_success_other", "target" to "Carol", "team" to "Foo"), a("join Foo Carol"))
        assertEquals(msg("invite_accepted_announcement", "player" to "Carol"), news("Bob"))
        assertEquals(msg("errors.already_in_a_team", "target" to "Carol"), a("join Foo Carol"))
        val joined = msg("invite_accepted_announcement", "player" to "Alice")
        // With no target Alice joins the team herself, and her reply has two lines: the team-wide
        // accepted announcement, which she now receives as a member, followed by the self-join
        // confirmation.
        assertEquals(joined + "\n" + msg("admin_join_success_self", "team" to "Foo"), a("join Foo"))
        assertEquals(joined, news("Bob"))
        assertTrue(team("Foo").isMember(player("Alice")) && team("Foo").isMember(player("Carol")))
    }

    @Test
    fun chat() {
        bobOwnsFoo()
        // Alice's own copy comes back in the social-spy format with the team name, while Bob sees
        // plain team chat.
        fun spy(p: String, m: String) = msg("admin_social_spy_team_chat_format", "team" to "Foo", "player" to p, "message" to m)
        fun chat(p: String, m: String) = msg("team_chat_format", "player" to p, "message" to m)
        assertEquals(spy("Alice", "hi all"), a("chat Foo hi all"))
        assertEquals(chat("Alice", "hi all"), news("Bob"))
        // The word hidden makes the line appear as sent by Server instead of Alice; a line sent
        // from the console also shows as Server.
        assertEquals(spy("Server", "psst"), a("chat Foo hidden psst"))
        assertEquals(chat("Server", "psst"), news("Bob"))
        assertTrue(run("console /team admin chat Foo yo").contains(spy("Server", "yo")))
        assertEquals(chat("Server", "yo"), news("Bob"))
    }

    @Test
    fun socialSpy() {
        bobOwnsFoo()
        assertEquals(msg("admin_social_spy_enabled"), a("socialspy"))
        // The toggle is stored as the player's UUID in the set held by AdminSocialSpyCommand.
        assertTrue(uuid("Alice") in AdminSocialSpyCommand.toggledPlayers)
        run("Bob /team chat hello")
        assertEquals(msg("admin_social_spy_team_chat_format", "team" to "Foo", "player" to "Bob", "message" to "hello"), news("Alice"))
        assertEquals(msg("admin_social_spy_disabled"), a("socialspy"))
        run("Bob /team chat again")
        // Once social spy is toggled off, Bob's team chat no longer reaches Alice.
        assertEquals("", news("Alice"))
    }

    @Test
    fun spyWhoLostAdminIsDroppedAndKeepsAllyChat() {
        bobOwnsFoo()
        a("socialspy")
        // Alice rejoins without op, creates Bar, allies it with Foo from both sides and turns on
        // ally chat with Foo.
        runAll("quit Alice", "join Alice", "Alice /team create Bar", "Bob /team ally add Bar", "Alice /team ally add Foo", "Alice /team ally chat Foo")
        // The next team chat from Bob is expected to remove Alice from the spy set, since she
        // rejoined without op, while her ally chat toggle is kept in its own set.
        run("Bob /team chat hi")
        assertFalse(uuid("Alice") in AdminSocialSpyCommand.toggledPlayers)
        assertTrue(uuid("Alice") in AllyChatCommand.toggledPlayers)
    }

    @Test
    fun disband() {
        bobOwnsFoo()
        // Disband first returns a confirmation dialog rendered as text; the team still exists
        // until Confirm is clicked.
        val dialog = a("disband Foo")
        assertTrue(dialog.startsWith("[dialog] [Admin] Confirm Team Disband") && "[button] Confirm" in dialog)
        assertEquals("Foo", team("Foo").name)
        assertEquals(msg("admin_disband_success", "team" to "Foo"), run("Alice click Confirm"))
        assertEquals(msg("disband_announcement"), news("Bob"))
        assertNull(teamOrNull("Foo"))
    }

    @Test
    fun transfer() {
        bobOwnsFoo("Carol")
        a("join Foo Carol")
        listOf("Bob", "Carol").forEach { news(it) }
        val dialog = a("transfer Foo Carol")
        assertTrue(dialog.startsWith("[dialog] [Admin] Confirm Team Ownership Transfer") && "[button] Confirm" in dialog)
        assertTrue(team("Foo").isOwner(player("Bob")))
        // Only the click on Confirm performs the transfer.
        assertEquals(msg("admin_transfer_success", "team" to "Foo", "new_owner" to "Carol"), run("Alice click Confirm"))
        assertEquals(msg("transfer_announcement", "new_owner" to "Carol"), news("Bob"))
        val foo = team("Foo")
        // After the transfer the old owner Bob is the one remaining admin, and Carol has left the
        // member set, which is now empty.
        assertEquals(uuid("Carol"), foo.owner)
        assertEquals(setOf(uuid("Bob")), foo.admins)
        assertTrue(foo.members.isEmpty())
    }

    @Test
    fun tag() {
        bobOwnsFoo()
        val foo = team("Foo")
        // The first toggle turns the tag on, so the tag starts out disabled.
        assertEquals(msg("admin_tag_enabled_success", "team" to "Foo"), a("tag toggle Foo"))
        assertEquals(msg("admin_tag_enabled_announcement"), news("Bob"))
        assertTrue(foo.tagEnabled)
        fun changed(out: String, full: String) {
            assertEquals(msg("admin_tag_change_success", "team" to "Foo", "full_tag" to full), out)
            assertEquals(msg("admin_tag_change_announcement", "full_tag" to full), news("Bob"))
        }
        // The style in use before the change wraps the tag in round brackets, giving (Xy);
        // switching to the square style gives [Xy].
        changed(a("tag set Foo Xy"), "(Xy)")
        assertEquals("Xy", foo.tag)
        changed(a("tag style Foo square"), "[Xy]")
        assertEquals(Team.TagStyle.SQUARE, foo.tagStyle)
        // A colour is set as two hex values, and the TagColor objects are compared through
        // toString; the full tag text stays [Xy].
        changed(a("tag color Foo ff0000 00ff00"), "[Xy]")
        assertEquals(Team.TagColor(0xFF0000, 0x00FF00).toString(), foo.tagColor.toString())
        // The word default restores the DEFAULT preset.
        changed(a("tag color Foo default"), "[Xy]")
        assertEquals(Team.TagColorPresets.DEFAULT.toString(), foo.tagColor.toString())
        assertEquals(msg("admin_tag_disabled_success", "team" to "Foo"), a("tag toggle Foo"))
        assertFalse(foo.tagEnabled)
    }
}
