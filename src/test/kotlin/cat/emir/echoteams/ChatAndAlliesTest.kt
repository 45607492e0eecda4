/*
 * Covers team chat, alliance requests and ally chat, including the toggles that send a player's
 * plain chat lines to team or ally chat. The fixtures build two teams, Foo owned by Alice with Bob
 * as a member and Bar owned by Carol; the allied variant then completes the request on both sides,
 * so each team holds the other as an ally. A plain line such as "Alice hi" is an ordinary chat
 * message, and a public line reaches bystanders as "<Alice> hi".
 */
package cat.emir.echoteams

import cat.emir.echoteams.commands.team.ChatCommand
import cat.emir.echoteams.commands.team.ally.AllyChatCommand
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ChatAndAlliesTest : ServerTest() {

    /** Alice owns Foo with member Bob, Carol owns Bar; the others only join. */
    private fun fooAndBar(vararg others: String) {
        aliceOwnsFoo("Bob", "Carol", *others)
        // Bob is put into Foo with the admin join command rather than by invite.
        runAll("Alice /team admin join Foo Bob", "Carol /team create Bar")
        listOf("Alice", "Bob", "Carol").forEach { news(it) }
    }

    private fun allied(vararg others: String) {
        fooAndBar(*others)
        // An alliance needs both owners to add each other; a single add only sends a request.
        runAll("Alice /team ally add Bar", "Carol /team ally add Foo")
        listOf("Alice", "Bob", "Carol").forEach { news(it) }
    }

    private fun allyNames(team: String) = team(team).allies.map { it.name }

    @Test
    fun teamChat() {
        fooAndBar("Dave")
        val hello = msg("team_chat_format", "player" to "Alice", "message" to "hello")
        assertEquals(hello, run("Alice /team chat hello"))
        assertEquals(hello, news("Bob"))
        // Carol is in another team and Dave is in none, so neither of them sees Foo's chat.
        assertEquals("", news("Carol") + news("Dave"))

        // Without any text the chat subcommand toggles the mode instead of sending a message.
        assertEquals(msg("team_chat_enabled"), run("Alice /team chat"))
        assertTrue(player("Alice").uniqueId in ChatCommand.toggledPlayers)
        // While the toggle is on, a plain chat line goes to the team in team format; after it is
        // turned off, the same kind of line is public again.
        assertEquals(msg("team_chat_format", "player" to "Alice", "message" to "hi"), run("Alice hi"))
        assertEquals(msg("team_chat_format", "player" to "Alice", "message" to "hi"), news("Bob"))
        assertEquals("", news("Dave"))

        assertEquals(msg("team_chat_disabled"), run("Alice /team chat"))
        run("Alice bye")
        assertEquals("<Alice> bye", news("Dave"))
    }

    @Test
    fun allyAdd() {
        fooAndBar()
        assertEquals(msg("ally_announcement", "player" to "Alice", "target_team" to "Bar"), run("Alice /team ally add Bar"))
        // The expected request has its {target_team_id} slot replaced with Foo's id, to match the
        // text Carol receives.
        assertEquals(msg("ally_received", "target_team" to "Foo").replace("{target_team_id}", team("Foo").id), news("Carol"))
        // No alliance exists until Carol answers with her own add.
        assertTrue(team("Foo").allies.isEmpty() && team("Bar").allies.isEmpty())

        assertEquals(msg("ally_accepted_announcement", "target_team" to "Foo"), run("Carol /team ally add Foo"))
        assertEquals(msg("ally_accepted_announcement", "target_team" to "Bar"), news("Alice"))
        assertEquals(listOf("Bar"), allyNames("Foo"))
        assertEquals(listOf("Foo"), allyNames("Bar"))
    }

    @Test
    fun allyRemove() {
        allied()
        assertEquals(msg("unally_announcement", "target_team" to "Bar"), run("Alice /team ally remove Bar"))
        assertEquals(msg("unally_announcement", "target_team" to "Foo"), news("Carol"))
        assertTrue(team("Foo").allies.isEmpty() && team("Bar").allies.isEmpty())
        // The removal must also hold after a restart, so the ally lists on both sides stay empty.
        restart()
        assertTrue(team("Foo").allies.isEmpty() && team("Bar").allies.isEmpty())
    }

    @Test
    fun allyChat() {
        allied("Dave")
        val hello = msg("ally_chat_format", "team" to "Foo", "target_team" to "Bar", "player" to "Alice", "message" to "hello")
        assertEquals(hello, run("Alice /team ally chat Bar hello"))
        assertEquals(hello, news("Bob"))
        // Ally chat reaches the members of both teams, Bob in Foo and Carol in Bar, but not Dave.
        assertEquals(hello, news("Carol"))
        assertEquals("", news("Dave"))

        assertEquals(msg("ally_chat_enabled"), run("Alice /team ally chat Bar"))
        // The ally toggle map links the player's UUID to the team chosen as the target of the
        // chat.
        assertSame(team("Bar"), AllyChatCommand.toggledPlayers[player("Alice").uniqueId])
        run("Alice hi")
        assertEquals(msg("ally_chat_format", "team" to "Foo", "target_team" to "Bar", "player" to "Alice", "message" to "hi"), news("Carol"))
        assertEquals("", news("Dave"))

        assertEquals(msg("ally_chat_disabled"), run("Alice /team ally chat Bar"))
        run("Alice bye")
        assertEquals("<Alice> bye", news("Dave"))
    }

    @Test
    fun allyRules() {
        fooAndBar("Dave")
        run("Dave /team create Baz")
        assertEquals(msg("errors.ally_cannot_self"), run("Alice /team ally add Foo"))
        // Only the owner may add an ally; Bob is only a member, so he is refused and Carol gets no
        // request.
        assertEquals(msg("errors.requires_owner"), run("Bob /team ally add Bar"))
        assertEquals("", news("Carol"))

        run("Alice /team ally add Bar")
        news("Carol")
        // A repeated request is refused and is not sent again.
        assertEquals(msg("errors.ally_already_requested", "target_team" to "Bar"), run("Alice /team ally add Bar"))
        assertEquals("", news("Carol"))
        assertTrue(team("Foo").allies.isEmpty())

        run("Carol /team ally add Foo")
        news("Alice")
        // Once the teams are allied, adding from either side gives the already-allied error naming
        // the other team.
        assertEquals(msg("errors.ally_already_allied", "target_team" to "Bar"), run("Alice /team ally add Bar"))
        assertEquals(msg("errors.ally_already_allied", "target_team" to "Foo"), run("Carol /team ally add Foo"))
        assertEquals(listOf("Bar"), allyNames("Foo"))

        val notAllied = msg("errors.ally_not_allied", "target_team" to "Baz")
        assertEquals(notAllied, run("Alice /team ally remove Baz"))
        assertEquals(notAllied, run("Alice /team ally chat Baz hi"))
        // Toggling ally chat toward a team that is not an ally fails with the same error and
        // records no toggle.
        assertEquals(notAllied, run("Alice /team ally chat Baz"))
        assertFalse(player("Alice").uniqueId in AllyChatCommand.toggledPlayers)
        assertEquals("", news("Dave"))
        assertEquals(listOf("Bar"), allyNames("Foo"))

        // A toggle left from an alliance that ended is dropped, and the line goes to public chat.
        runAll("Alice /team ally chat Bar", "Alice /team ally remove Bar")
        // Carol's unally notice is dropped so that only the chat line is checked.
        news("Carol")
        run("Alice hi")
        assertEquals("<Alice> hi", news("Carol"))
        assertFalse(player("Alice").uniqueId in AllyChatCommand.toggledPlayers)
    }

    @Test
    fun tabCompletion() {
        fooAndBar("Ben")
        run("Alice /team admin join Bar Ben")
        // Completion offers team names for info and members of the sender's team for kick; in the
        // admin form it offers members of the named team, Ben for Bar and Bob for Foo.
        assertEquals("[tab] Foo", run("Alice tab /team info F"))
        assertEquals("[tab] Bob", run("Alice tab /team kick B"))
        assertEquals("[tab] Ben", run("Alice tab /team admin kick Bar B"))
        assertEquals("[tab] Bob", run("Alice tab /team admin kick Foo B"))
    }
}
