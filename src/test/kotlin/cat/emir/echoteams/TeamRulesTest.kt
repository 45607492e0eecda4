package cat.emir.echoteams

import cat.emir.echoteams.teams.getTeam
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

class TeamRulesTest : ServerTest() {

    /**
     * Sorted so the comparison does not depend on the database map's iteration order.
     */
    private fun teams() = plugin().teamDatabase.teams.values.map { it.name }.sorted()

    @Test
    fun nameRules() {
        runAll("join Alice", "join Bob", "join Carol", "Bob /team create Foo")
        val limits = arrayOf("min" to "3", "max" to "16")
        val short = run("Alice /team create Fo")
        assertEquals(msg("errors.create_too_short", *limits), short)
        // Comparing with msg alone would pass even if the placeholders were left unfilled, because
        // both sides render the same way. This checks that the limits actually appear in the text.
        assertTrue(short.contains("3 to 16"), short)
        assertEquals(msg("errors.create_too_long", *limits), run("Alice /team create ${"a".repeat(17)}"))
        // Quoted so the "!" reaches the plug-in's own name check; unquoted, the command parser
        // would stop the word at it and refuse the line.
        assertEquals(msg("errors.create_invalid_characters"), run("Alice /team create \"Foo!\""))
        assertEquals(msg("errors.name_already_exists"), run("Alice /team create Foo"))
        assertNull(player("Alice").getTeam())
        assertEquals(msg("create_success", "name" to "My Team"), run("Alice /team create \"My Team\""))
        val config = File(plugin().dataFolder, "config.yml")
        config.writeText(config.readText().replace("min_length: 3", "min_length: 2"))
        runAll("console /team reload", "Carol /team create Fo")
        assertEquals(listOf("Fo", "Foo", "My Team"), teams())
    }

    @Test
    fun roleRules() {
        aliceOwnsFoo("Bob", "Carol", "Dave")
        for (p in listOf("Bob", "Carol", "Dave")) runAll("Alice /team invite $p", "$p /team accept Foo")
        // Leaves Alice as owner, Bob and Dave as admins and Carol as a plain member, the setup the
        // refusals below rely on.
        runAll("Alice /team promote Bob", "Alice /team promote Dave")
        listOf("Alice", "Bob", "Carol", "Dave").forEach { news(it) }
        val foo = team("Foo")
        assertEquals(msg("errors.requires_admin_or_owner"), run("Carol /team kick Dave"))
        assertEquals(msg("errors.cannot_execute_on_admin_as_admin", "target" to "Dave"), run("Bob /team kick Dave"))
        assertEquals(msg("errors.cannot_execute_on_owner", "target" to "Alice"), run("Bob /team kick Alice"))
        assertEquals(msg("errors.cannot_execute_on_owner", "target" to "Alice"), run("Alice /team promote Alice"))
        assertEquals(msg("errors.cannot_execute_on_owner", "target" to "Alice"), run("Alice /team transfer Alice"))
        assertEquals(msg("errors.requires_owner"), run("Bob /team promote Carol"))
        assertEquals(msg("errors.leave_cannot_owner"), run("Alice /team leave"))
        assertEquals(4, foo.getSize())
        assertTrue(foo.isOwner(player("Alice")) && foo.isAdmin(player("Dave")) && foo.isMember(player("Carol")))
        // None of the refused commands sent anything to their targets.
        assertEquals("", news("Dave") + news("Carol"))
    }

    @Test
    fun inviteRules() {
        aliceOwnsFoo("Bob", "Carol", "Dave", "Eve")
        runAll("Bob /team create Bar", "Alice /team invite Carol", "Alice /team invite Dave")
        news("Alice")
        assertEquals(msg("errors.already_in_a_team", "target" to "Bob"), run("Alice /team invite Bob"))
        assertEquals(msg("errors.invite_already_invited", "target" to "Carol"), run("Alice /team invite Carol"))
        assertEquals(msg("errors.invite_not_invited"), run("Eve /team accept Foo"))
        assertEquals(msg("errors.invite_not_invited"), run("Eve /team decline Foo"))
        run("Alice /team admin setmaxmembers Foo 2")
        assertEquals(2, team("Foo").maxMembers)
        // With the limit lowered to 2, Carol joining fills Alice's team. Dave's earlier invitation
        // can then no longer be accepted, and Eve cannot be invited.
        run("Carol /team accept Foo")
        news("Alice"); news("Dave")
        assertEquals(msg("errors.invite_team_full"), run("Dave /team accept Foo"))
        assertEquals(msg("errors.invite_team_full"), run("Alice /team invite Eve"))
        assertEquals(2, team("Foo").getSize())
        assertNull(player("Dave").getTeam())
        assertNull(player("Eve").getTeam())
    }

    @Test
    fun adminBranchNeedsOp() {
        aliceOwnsFoo("Bob")
        for (line in listOf("setmaxmembers Foo 2", "disband Foo", "level Foo set 5", "join Foo")) {
            val out = run("Bob /team admin $line")
            // Each admin subcommand must answer Bob with something other than a dialog; the checks
            // below show that none of them took effect.
            assertTrue(out.isNotBlank() && !out.contains("[dialog]"), out)
        }
        val foo = team("Foo")
        assertEquals(6, foo.maxMembers)
        assertEquals(1, foo.level)
        assertNull(player("Bob").getTeam())
    }

    @Test
    fun unknownTeam() {
        aliceOwnsFoo("Bob")
        val nope = msg("errors.team_not_found_name", "team" to "Nope")
        assertEquals(nope, run("Alice /team info Nope"))
        assertEquals(nope, run("Bob /team accept Nope"))
        // The error names the team exactly as typed, with the quotes removed and the prefix kept.
        assertEquals(msg("errors.team_not_found_name", "team" to "id:NOPE"), run("Bob /team decline \"id:NOPE\""))
        assertNull(player("Bob").getTeam())
    }
}
