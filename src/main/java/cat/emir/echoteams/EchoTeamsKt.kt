@file:JvmName("EchoTeamsKt")

package cat.emir.echoteams

import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.getTeam

import com.mojang.brigadier.context.CommandContext

import io.papermc.paper.command.brigadier.CommandSourceStack

import java.text.DecimalFormat

import org.bukkit.entity.Player

/**
 * Returns the player only when they have a team; otherwise it tells the command sender and returns
 * null.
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
 * For example, 1234567 becomes "1,234,567". Fractions are rounded away, and the separator follows
 * the default locale.
 */
fun Number.withCommas(): String =
    DecimalFormat("#,###").format(this)
