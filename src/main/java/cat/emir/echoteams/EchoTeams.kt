/*
 * Main plugin class plus two top-level helpers for commands and display. The config, language,
 * team database, level manager and team manager are all built as fields when the plugin object is
 * constructed, but onEnable loads them in a fixed order: config and language first, then the
 * database, then levels. After that it builds a named colour theme and registers commands and
 * listeners by package name. reload repeats only the config and language loads and reports how
 * long that took.
 */
package cat.emir.echoteams

import cat.emir.echoteams.database.TeamDatabase
import cat.emir.echoteams.echolib.EchoPlugin
import cat.emir.echoteams.echolib.Language
import cat.emir.echoteams.echolib.PluginConfig
import cat.emir.echoteams.echolib.command.CommandLib
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.echolib.event.EventLoader
import cat.emir.echoteams.echolib.theme.ThemeManager
import cat.emir.echoteams.managers.LevelManager
import cat.emir.echoteams.teams.TeamManager
import cat.emir.echoteams.teams.getTeam
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import java.text.DecimalFormat
import org.bukkit.entity.Player

class EchoTeams : EchoPlugin() {
    companion object {
        /**
         * Set only in onEnable, so reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var instance: EchoTeams private set
    }

    val config = PluginConfig(this, "config.yml")
    val lang = Language(this, "lang.yml")
    val teamDatabase = TeamDatabase(this)
    val levelManager = LevelManager(this)
    val teamManager = TeamManager(this)

    override fun onEnable() {
        // Assigned before any loading, so code that runs during the loads below can already reach
        // the singleton.
        instance = this

        config.load()
        lang.load()

        teamDatabase.load()

        levelManager.load()

        ThemeManager.builder(this)
            .addColor("primary", 0xF4A261)
            .addColor("secondary", 0xFFD59D)
            .addColor("success", 0x6EEB83)
            .addColor("warning", 0xFFCC3F)
            .addColor("error", 0xF06D78)
            .addColor("fatal", 0xC2404B)
            .build()

        CommandLib.registerCommands(this, "cat.emir.echoteams.commands")
        EventLoader.registerEvents(this, "cat.emir.echoteams.listeners")
    }

    /**
     * Only config and lang are reloaded; database, level and team state stay as they are. Returns
     * the elapsed wall-clock milliseconds that were also logged.
     */
    fun reload(): Long {
        val start = System.currentTimeMillis()

        config.load()
        lang.load()

        val time = System.currentTimeMillis() - start

        logger.info("Reloaded in ${time}ms")

        return time
    }
}

/**
 * Returns null in two cases. If getPlayer gives null, this function sends nothing itself. If the
 * player has no team, it sends errors.not_in_team with the player's name as target.
 */
fun CommandContext<CommandSourceStack>.getPlayerIfTeam(): Player? {
    val player = getPlayer() ?: return null
    val team = player.getTeam()

    if (team == null) {
        source.sender.sendMessage(EchoTeams.instance.lang.get("errors.not_in_team",
            listOf("target" to player.name)
        ))

        return null
    }

    return player
}

/**
 * Groups digits by thousands with the default locale's symbols, so 1234567 becomes "1,234,567"
 * under a US locale. The pattern has no fraction digits, so 12.5 rounds half-even to "12".
 */
fun Number.withCommas(): String =
    DecimalFormat("#,###").format(this)
