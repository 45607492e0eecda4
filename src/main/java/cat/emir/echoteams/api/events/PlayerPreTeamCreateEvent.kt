/*
 * Cancellable player event carrying only the requested team name, since no Team object exists yet.
 * It shares one static HandlerList between getHandlerList and getHandlers.
 */
package cat.emir.echoteams.api.events

import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.HandlerList
import org.bukkit.event.player.PlayerEvent

class PlayerPreTeamCreateEvent(player: Player, val name: String) : PlayerEvent(player), Cancellable {
    private var cancelled = false

    companion object {
        val HANDLER_LIST = HandlerList()

        @JvmStatic
        fun getHandlerList(): HandlerList = HANDLER_LIST
    }

    override fun getHandlers(): HandlerList = HANDLER_LIST

    override fun isCancelled(): Boolean = cancelled

    override fun setCancelled(cancel: Boolean) {
        cancelled = cancel
    }
}
