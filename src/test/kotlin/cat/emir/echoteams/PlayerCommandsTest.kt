/*
 * Exercises the everyday /team commands that a player runs, from create and info through invites
 * and membership changes to disband, plus the console commands reload and test lang. Each test
 * checks the reply the actor gets, the message other members receive and the team state that
 * results. Where membership is checked from the player's side, getTeam on the player is used
 * instead of the team's own checks.
 */
package cat.emir.echoteams

import cat.emir.echoteams.teams.TeamException
import cat.emir.echoteams.teams.getTeam
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

class PlayerCommandsTest : ServerTest() {

    /** Alice (op) owns Foo and each of the others joined it through invite and accept. */
    private fun fooWith(vararg names: String) {
        aliceOwnsFoo(*names)
        // Each invite is followed at once by the accept, and the invitee's messages are drained so
        // the test starts clean.
        names.forEach { runAll("Alice /team invite $it", "$it /team accept Foo"); news(it) }
        news("Alice")
    }

    @Test
    fun create() {
        run("join Alice")
        assertEquals(msg("create_success", "name" to "Foo"), run("Alice /team create Foo"))
        assertTrue(team("Foo").isOwner(player("Alice")))
    }

    @Test
    fun info() {
        fooWith("Bob")
        run("join Carol")
        val own = run("Bob /team info")
        // The header shows the member count over the cap, 2 of 6, with no cap set by the test.
        assertTrue(own.startsWith("Team Foo (2/6)"), own)
        assertTrue(own.contains("Owner: Alice") && own.contains("Members (1): Bob"), own)
        // Info gives the same text when asked by team name or by a member's name as when a member
        // asks with no argument.
        assertEquals(own, run("Carol /team info Foo"))
        assertEquals(own, run("Carol /team info Alice"))
        // Carol is in no team, so asking about her gives the not-in-team error.
        assertEquals(msg("errors.not_in_team", "target" to "Carol"), run("Alice /team info Carol"))
    }

    @Test
    fun rename() {
        aliceOwnsFoo()
        assertEquals(msg("rename_announcement", "name" to "Bar"), run("Alice /team rename Bar"))
        assertNull(teamOrNull("Foo"))
        // Renaming also sets the tag to the new name.
        assertEquals("Bar", team("Bar").tag)
    }

    @Test
    fun invite() {
        aliceOwnsFoo("Bob")
        assertEquals(msg("invite_announcement", "player" to "Alice", "target" to "Bob"), run("Alice /team invite Bob"))
        val id = team("Foo").id
        // The expected invite has its {team_id} slot filled with Foo's id, and Bob then accepts by
        // the quoted id: form.
        assertEquals(msg("invite_received", "team" to "Foo").replace("{team_id}", id), news("Bob"))
        run("Bob /team accept \"id:$id\"")
        assertTrue(team("Foo").isMember(player("Bob")))
    }

    @Test
    fun accept() {
        aliceOwnsFoo("Bob")
        runAll("Alice /team invite Bob")
        news("Alice"); news("Bob")
        val joined = msg("invite_accepted_announcement", "player" to "Bob")
        // Accepting sends the same joined line to the new member and to the team.
        assertEquals(joined, run("Bob /team accept Foo"))
        assertEquals(joined, news("Alice"))
        assertEquals(team("Foo"), player("Bob").getTeam())
    }

    @Test
    fun decline() {
        aliceOwnsFoo("Bob")
        runAll("Alice /team invite Bob")
        news("Alice"); news("Bob")
        assertEquals(msg("invite_declined", "team" to "Foo"), run("Bob /team decline Foo"))
        assertEquals(msg("invite_declined_announcement", "player" to "Bob"), news("Alice"))
        // Declining uses up the invite, so accepting it afterwards fails.
        assertEquals(msg("errors.invite_not_invited"), run("Bob /team accept Foo"))
        assertNull(player("Bob").getTeam())
    }

    @Test
    fun leave() {
        fooWith("Bob")
        assertEquals(msg("leave_success"), run("Bob /team leave"))
        assertEquals(msg("leave_announcement", "player" to "Bob"), news("Alice"))
        assertNull(player("Bob").getTeam())
    }

    @Test
    fun kick() {
        fooWith("Bob")
        assertEquals(msg("kick_announcement", "player" to "Alice", "target" to "Bob"), run("Alice /team kick Bob"))
        assertEquals(msg("kick_received", "team" to "Foo"), news("Bob"))
        assertFalse(team("Foo").isInTeam(player("Bob")))
    }

    @Test
    fun promote() {
        fooWith("Bob")
        assertEquals(msg("promote_announcement", "player" to "Alice", "target" to "Bob"), run("Alice /team promote Bob"))
        assertTrue(team("Foo").isAdmin(player("Bob")))
        // Promotion moves Bob out of the members, so he counts as an admin but not as a member.
        assertFalse(team("Foo").isMember(player("Bob")))
    }

    @Test
    fun demote() {
        fooWith("Bob")
        run("Alice /team promote Bob")
        assertEquals(msg("demote_announcement", "player" to "Alice", "target" to "Bob"), run("Alice /team demote Bob"))
        assertTrue(team("Foo").isMember(player("Bob")))
        assertFalse(team("Foo").isAdmin(player("Bob")))
    }

    @Test
    fun pvp() {
        aliceOwnsFoo()
        assertEquals(msg("pvp_enabled_announcement", "player" to "Alice"), run("Alice /team pvp"))
        assertTrue(team("Foo").pvpEnabled)
        assertEquals(msg("pvp_disabled_announcement", "player" to "Alice"), run("Alice /team pvp"))
        assertFalse(team("Foo").pvpEnabled)
    }

    @Test
    fun disband() {
        aliceOwnsFoo()
        val dialog = run("Alice /team disband")
        // The dialog ends with the Confirm and Cancel buttons; clicking Cancel gives an empty
        // reply and the team is kept.
        assertTrue(dialog.startsWith("[dialog] Confirm Team Disband") && dialog.endsWith("[button] Confirm\n[button] Cancel"), dialog)
        assertEquals("", run("Alice click Cancel"))
        assertEquals(team("Foo"), player("Alice").getTeam())
        run("Alice /team disband")
        assertEquals(msg("disband_announcement"), run("Alice click Confirm"))
        assertNull(teamOrNull("Foo"))
        // After a restart Alice still has no team, which shows the disband was stored.
        restart("Alice")
        assertNull(player("Alice").getTeam())
    }

    @Test
    fun transfer() {
        fooWith("Bob")
        assertTrue(run("Alice /team transfer Bob").contains("[dialog] Confirm Team Ownership Transfer\n"))
        assertEquals(msg("transfer_announcement", "new_owner" to "Bob"), run("Alice click Confirm"))
        val foo = team("Foo")
        assertTrue(foo.isOwner(player("Bob")) && foo.isAdmin(player("Alice")))
        // As owner Bob is neither an admin nor a member, while Alice drops to admin.
        assertFalse(foo.isMember(player("Bob")) || foo.isAdmin(player("Bob")))
    }

    @Test
    fun reload() {
        run("join Alice")
        val file = File(plugin().dataFolder, "lang.yml")
        // Edits the language file on disk in the data folder; the reload below must pick up the
        // change without a restart.
        file.writeText(file.readText().replace("Created team", "Made team"))
        assertTrue(run("console /team reload").startsWith("Reloaded configuration and language"))
        assertEquals("Made team Foo.", run("Alice /team create Foo"))
    }

    @Test
    fun testLang() {
        val errors = run("console /team test lang error all").lines()
        // Every TeamException.Reason has a message under errors with its name in lower case, and
        // the lines are listed in the order of the enum.
        assertEquals(TeamException.Reason.entries.map { "${it.name}: " + msg("errors.${it.name.lowercase()}") }, errors)
        assertFalse(errors.any { it.contains("missing message") })
        val keys = run("console /team test lang all").lines().map { it.substringBefore(": ") }
        // The full listing uses the same keys and the same file order as Language.all.
        assertEquals(plugin().lang.all.keys.toList(), keys)
        assertTrue(keys.containsAll(listOf("create_success", "errors.not_in_team", "errors.team_not_found_name")))
    }
}
