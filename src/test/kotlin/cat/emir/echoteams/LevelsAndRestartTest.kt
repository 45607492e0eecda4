/*
 * Checks how team XP grows as game ticks pass and how team data is kept across a server restart.
 * Time is advanced with the tick command, and after restart every stored field of the teams is
 * read back and compared with what was set before.
 */
package cat.emir.echoteams

import cat.emir.echoteams.teams.Team
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class LevelsAndRestartTest : ServerTest() {

    private fun bobJoinsFoo() {
        aliceOwnsFoo("Bob")
        runAll("Alice /team invite Bob", "Bob /team accept Foo")
        news("Alice")
        news("Bob")
    }

    private fun infoLine(info: String, start: String) = info.lines().single { it.startsWith(start) }

    @Test
    fun xpPerOnlineMember() {
        bobJoinsFoo()
        // During 1200 ticks each online member adds 1 XP: two members give 2, and after Bob quits
        // only Alice adds 1, for a total of 3.
        run("tick 1200")
        assertEquals(2L, team("Foo").xp)
        run("quit Bob")
        run("tick 1200")
        assertEquals(3L, team("Foo").xp)
    }

    @Test
    fun levelUpCarriesOver() {
        bobJoinsFoo()
        // 499 plus the 2 earned in one interval is 501, and the test expects level 2 with 1 XP
        // left, so 500 XP go into the level-up and the rest carries over.
        run("Alice /team admin xp Foo set 499")
        // Drops Bob's XP announcement so that the level-up message is the only one left to check.
        news("Bob")
        run("tick 1200")
        assertEquals(2, team("Foo").level)
        assertEquals(1L, team("Foo").xp)
        val up = msg("level_up_announcement", "level" to "2")
        assertEquals(up, news("Alice"))
        assertEquals(up, news("Bob"))
    }

    @Test
    fun teamsSurviveRestart() {
        aliceOwnsFoo("Bob", "Carol", "Dave")
        runAll(
            "Alice /team invite Bob", "Bob /team accept Foo", "Alice /team promote Bob",
            "Alice /team invite Carol", "Carol /team accept Foo",
            "Dave /team create Bar", "Alice /team ally add Bar", "Dave /team ally add Foo",
            "Alice /team pvp", "Alice /team admin tag toggle Foo", "Alice /team admin tag set Foo Xy",
            "Alice /team admin tag style Foo square", "Alice /team admin tag color Foo ff0000 00ff00",
            "Alice /team admin setmaxmembers Foo 8", "Alice /team admin level Foo set 7", "Alice /team admin xp Foo set 42"
        )
        // The UUIDs are captured before the restart so that ownership and roles can be compared
        // after it.
        val (a, b, c, d) = listOf("Alice", "Bob", "Carol", "Dave").map { player(it).uniqueId }
        restart("Alice op")
        val foo = team("Foo")
        assertEquals(a, foo.owner)
        assertEquals(setOf(b), foo.admins)
        assertEquals(setOf(c), foo.members)
        assertEquals(d, team("Bar").owner)
        assertEquals(listOf("Bar"), foo.allies.map { it.name })
        // After reload Bar's ally is the very same Foo object that the lookup returns, so
        // alliances point to the loaded teams themselves.
        assertTrue(team("Bar").allies.single() === foo)
        assertTrue(foo.pvpEnabled && foo.tagEnabled)
        assertEquals("Xy", foo.tag)
        // The style is compared by its key string.
        assertEquals("SQUARE", foo.tagStyle.key)
        assertEquals(Team.TagColor(0xFF0000, 0x00FF00).toString(), foo.tagColor.toString())
        assertEquals(8, foo.maxMembers)
        assertEquals(7, foo.level)
        assertEquals(42L, foo.xp)
    }

    @Test
    fun levelResetSurvivesRestart() {
        aliceOwnsFoo()
        runAll("Alice /team admin level Foo set 9", "Alice /team admin xp Foo set 40")
        news("Alice")
        // The reset reply holds two lines, the admin confirmation and then the team announcement,
        // which Alice also gets because she is in the team.
        assertEquals(msg("admin_level_set_success", "team" to "Foo", "level" to "1") + "\n" +
            msg("admin_level_set_announcement", "level" to "1"), run("Alice /team admin level Foo reset"))
        restart("Alice op")
        assertEquals(1, team("Foo").level)
        assertEquals(0L, team("Foo").xp)
    }

    @Test
    fun maxMembersSurvivesRestart() {
        aliceOwnsFoo()
        run("Alice /team admin setmaxmembers Foo 3")
        restart("Alice op")
        // The info header shows the member count over the cap, 1 of 3, so the cap of 3 is still in
        // place after the restart.
        assertTrue(infoLine(run("Alice /team info"), "Team Foo").contains("(1/3)"))
    }

    @Test
    fun transferSurvivesRestart() {
        bobJoinsFoo()
        runAll("Alice /team transfer Bob", "Alice click Confirm")
        restart("Alice op")
        val info = run("Alice /team info")
        // After the transfer and the restart Bob is the owner, Alice is the one admin, and no
        // plain members remain.
        assertTrue(infoLine(info, "Owner:").startsWith("Owner: Bob "), info)
        assertTrue(infoLine(info, "Admins").startsWith("Admins (1): Alice "), info)
        assertEquals("Members (0): None", infoLine(info, "Members"))
    }
}
