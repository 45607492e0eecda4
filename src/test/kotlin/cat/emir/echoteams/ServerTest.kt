package cat.emir.echoteams

import cat.emir.echoteams.commands.team.ChatCommand
import cat.emir.echoteams.commands.team.admin.AdminSocialSpyCommand
import cat.emir.echoteams.commands.team.ally.AllyChatCommand
import cat.emir.echoteams.teams.Team
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.entity.Player
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.TestInfo
import standin.StandInServer
import java.nio.file.Path

/**
 * Each test runs its own stand-in server in a fresh folder under Surefire's working directory,
 * joined to the plug-in as the server joins it: console lines in, what each player received out.
 */
abstract class ServerTest {
    private lateinit var folder: Path
    lateinit var server: StandInServer
    private val seen = mutableMapOf<String, Int>()

    @BeforeEach
    fun startServer(info: TestInfo) {
        folder = Path.of(javaClass.simpleName + "-" + info.testMethod.get().name)
        folder.toFile().deleteRecursively()
        // The toggles are the plug-in's own in-memory state, shared by every server in this JVM.
        ChatCommand.toggledPlayers.clear()
        AllyChatCommand.toggledPlayers.clear()
        AdminSocialSpyCommand.toggledPlayers.clear()
        start()
    }

    @AfterEach
    fun stopServer() = server.stop()

    private fun start() {
        seen.clear()
        server = StandInServer(folder).also { it.start() }
    }

    /** Stops the server, starts it again on the same folder and joins the given players. */
    fun restart(vararg joins: String) {
        server.stop()
        start()
        joins.forEach { run("join $it") }
    }

    /** Runs one console line and returns what its first word (a player or "console") received meanwhile. */
    fun run(line: String): String {
        server.handle(line)
        return news(line.substringBefore(' '))
    }

    /** Runs each console line in turn. */
    fun runAll(vararg lines: String) = lines.forEach { server.handle(it) }

    /** What the player (or "console") received since the last look, one line per line. */
    fun news(name: String): String {
        val all = server.received(name)
        val from = seen[name] ?: 0
        seen[name] = all.size
        return all.drop(from).joinToString("\n")
    }

    /** Alice (an operator) owns Foo; each of the others joins the server. */
    fun aliceOwnsFoo(vararg others: String) {
        runAll("join Alice op", *others.map { "join $it" }.toTypedArray(), "Alice /team create Foo")
        others.forEach { news(it) }
        news("Alice")
    }

    fun plugin() = EchoTeams.instance

    fun team(name: String): Team = plugin().teamManager.fromName(name).single()

    fun teamOrNull(name: String): Team? = plugin().teamManager.fromName(name).firstOrNull()

    fun player(name: String): Player = server.getPlayerExact(name)!!

    /** A lang.yml message in plain text, with its placeholders filled. */
    fun msg(key: String, vararg placeholders: Pair<String, String>): String =
        PlainTextComponentSerializer.plainText().serialize(plugin().lang[key, placeholders.toList()])
}
