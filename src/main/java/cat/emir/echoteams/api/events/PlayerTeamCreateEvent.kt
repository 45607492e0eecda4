/*
 * Player event carrying an existing Team. It has no cancel flag and shares one static HandlerList
 * for Bukkit registration.
 */
package cat.emir.echoteams.api.events

import cat.emir.echoteams.teams.Team

import org.bukkit.entity.Player
import org.bukkit.event.HandlerList
import org.bukkit.event.player.PlayerEvent

class PlayerTeamCreateEvent(player: Player, val team: Team) : PlayerEvent(player) {
    companion object {
        val HANDLER_LIST = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLER_LIST
    }

    override fun getHandlers(): HandlerList = HANDLER_LIST
}
