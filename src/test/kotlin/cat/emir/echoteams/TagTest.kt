package cat.emir.echoteams

import cat.emir.echoteams.teams.Team
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

class TagTest : ServerTest() {

    private fun changed(fullTag: String) = msg("tag_change_announcement", "player" to "Alice", "full_tag" to fullTag)

    /**
     * Alice's info output must hold exactly one line starting with "Tag:"; single fails the test
     * if there are none or several.
     */
    private fun tagLine() = run("Alice /team info").lines().single { it.startsWith("Tag:") }

    /** The line is refused by the command tree (the branch is not offered to this sender). */
    private fun refused(line: String) = assertEquals("Incorrect argument for command: " + line.substringAfter('/'), run(line))

    /** Alice (an operator) sets the level; the announcements are read away. */
    private fun level(team: String, n: Int) {
        // runAll collects no output. Reading news for every online member and for Alice, who may
        // not be in the team (as with Bar), marks the level announcements as seen so they stay out
        // of the next run.
        runAll("Alice /team admin level $team set $n")
        (team(team).getAllOnlineMembers().map { it.name } + "Alice").forEach { news(it) }
    }

    @Test
    fun toggle() {
        aliceOwnsFoo("Bob")
        run("Alice /team admin join Foo Bob")
        news("Bob")
        assertEquals(msg("tag_enabled_announcement", "player" to "Alice"), run("Alice /team tag toggle"))
        assertEquals(msg("tag_enabled_announcement", "player" to "Alice"), news("Bob"))
        assertTrue(team("Foo").tagEnabled)
        assertEquals("Tag: Locked", tagLine())
        level("Foo", 4)
        assertEquals("Tag: Locked", tagLine())
        level("Foo", 5)
        assertEquals("Tag: (Foo)", tagLine())

        assertEquals(msg("tag_disabled_announcement", "player" to "Alice"), run("Alice /team tag toggle"))
        assertFalse(team("Foo").tagEnabled)
    }

    @Test
    fun set() {
        aliceOwnsFoo()
        // A tab line returns the offered completions. Before the independent flag is set only
        // style is offered, and the set branch is refused outright.
        assertEquals("[tab] style", run("Alice tab /team tag s"))
        refused("Alice /team tag set Baz")
        assertEquals("Foo", team("Foo").tag)

        val config = File(plugin().dataFolder, "config.yml")
        // The flag is switched on in config.yml on disk and only takes effect through the reload
        // that follows.
        config.writeText(config.readText().replace("independent: false", "independent: true"))
        run("console /team reload")
        assertEquals("[tab] set, style", run("Alice tab /team tag s"))
        assertEquals(changed("(Baz)"), run("Alice /team tag set Baz"))
        assertEquals("Baz", team("Foo").tag)
    }

    @Test
    fun style() {
        aliceOwnsFoo()
        assertEquals(changed("[Foo]"), run("Alice /team tag style square"))
        assertSame(Team.TagStyle.SQUARE, team("Foo").tagStyle)
        assertEquals("Unknown tag style", run("Alice /team tag style zigzag"))
        assertSame(Team.TagStyle.SQUARE, team("Foo").tagStyle)
    }

    @Test
    fun color() {
        aliceOwnsFoo("Carol")
        run("Carol /team create Bar")
        val custom = "Alice /team tag color ff0000 00ff00"
        val default = Team.TagColorPresets.DEFAULT.toString()
        level("Foo", 9)
        refused(custom)
        assertEquals(default, team("Foo").tagColor.toString())

        level("Foo", 10)
        assertEquals(changed("(Foo)"), run(custom))
        // Both hex colours are stored upper-cased with a leading # and joined by a semicolon.
        assertEquals("#FF0000;#00FF00", team("Foo").tagColor.toString())
        assertEquals("Invalid tag color", run("Alice /team tag color zz0000 00ff00"))
        assertEquals("Unknown tag color", run("Alice /team tag color blue"))
        assertEquals("#FF0000;#00FF00", team("Foo").tagColor.toString())
        assertEquals(changed("(Foo)"), run("Alice /team tag color default"))
        assertEquals(default, team("Foo").tagColor.toString())

        // Without the custom colour permission (Carol is no operator) the level is not enough.
        level("Bar", 10)
        refused("Carol /team tag color ff0000 00ff00")
        assertEquals(default, team("Bar").tagColor.toString())
    }
}
