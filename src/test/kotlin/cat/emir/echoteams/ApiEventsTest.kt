/*
 * Checks that team creation and both kinds of chat fire the plug-in's API events on the Bukkit
 * event bus with the right fields, and that cancelling those events stops the action. A Spy
 * listener records each event it gets and, while its flag is set, cancels every cancellable one.
 * It is registered only after the setup commands, so the events from setup are not in its list.
 */
package cat.emir.echoteams

import cat.emir.echoteams.api.events.AllyChatEvent
import cat.emir.echoteams.api.events.PlayerPreTeamCreateEvent
import cat.emir.echoteams.api.events.PlayerTeamCreateEvent
import cat.emir.echoteams.api.events.TeamChatEvent
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class ApiEventsTest : ServerTest() {

    /** Records every event of the plug-in's API and cancels the cancellable ones while [cancel] is set. */
    class Spy : Listener {
        val seen = mutableListOf<Event>()
        var cancel = false
        /**
         * The event is recorded first and the current cancel flag is then copied onto it, so
         * clearing the flag also leaves later events uncancelled.
         */
        private fun see(e: Event) {
            seen += e
            if (e is Cancellable) e.isCancelled = cancel
        }
        @EventHandler fun pre(e: PlayerPreTeamCreateEvent) = see(e)
        @EventHandler fun created(e: PlayerTeamCreateEvent) = see(e)
        @EventHandler fun team(e: TeamChatEvent) = see(e)
        @EventHandler fun ally(e: AllyChatEvent) = see(e)
    }

    private val spy = Spy()

    /**
     * Registered inside each test once the fixture is built, so that events from setup commands
     * are not recorded.
     */
    private fun listen() = server.pluginManager.registerEvents(spy, plugin())

    @Test
    fun create() {
        run("join Alice")
        listen()
        spy.cancel = true
        // Cancelling the pre-create event gives an empty reply and no team, and only the pre event
        // fires, without the create event.
        assertEquals("", run("Alice /team create Foo"))
        assertNull(teamOrNull("Foo"))
        val pre = spy.seen.single() as PlayerPreTeamCreateEvent
        assertEquals("Foo" to player("Alice"), pre.name to pre.player)

        spy.cancel = false
        spy.seen.clear()
        assertEquals(msg("create_success", "name" to "Foo"), run("Alice /team create Foo"))
        // With cancelling off, the pre event comes first and is followed by the create event,
        // which carries the new team.
        val (first, created) = spy.seen
        assertEquals("Foo", (first as PlayerPreTeamCreateEvent).name)
        assertSame(team("Foo"), (created as PlayerTeamCreateEvent).team)
        assertSame(player("Alice"), created.player)
    }

    @Test
    fun chat() {
        aliceOwnsFoo("Carol")
        runAll("Carol /team create Bar", "Alice /team ally add Bar", "Carol /team ally add Foo")
        news("Carol")
        news("Alice")
        listen()
        run("Alice /team chat hi")
        run("Alice /team ally chat Bar yo")
        val t = spy.seen[0] as TeamChatEvent
        assertEquals(Triple(player("Alice"), team("Foo"), "hi"), Triple(t.player, t.team, t.message))
        val a = spy.seen[1] as AllyChatEvent
        assertEquals(listOf(player("Alice"), team("Foo"), team("Bar"), "yo"), listOf(a.executor, a.senderTeam, a.receiverTeam, a.message))

        // With cancel set, neither chat line reaches the sender, Carol or the console, yet both
        // events are still recorded, so the list grows from 2 to 4.
        spy.cancel = true
        news("Carol")
        news("console")
        assertEquals("", run("Alice /team chat hi") + run("Alice /team ally chat Bar yo") + news("Carol") + news("console"))
        assertEquals(4, spy.seen.size)
    }
}
