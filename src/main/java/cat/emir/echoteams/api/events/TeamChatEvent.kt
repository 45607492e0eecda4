/*
 * Cancellable Bukkit event holding a team chat message and its team. It exposes one static
 * HandlerList through both getHandlerList and getHandlers.
 */
package cat.emir.echoteams.api.events

import cat.emir.echoteams.teams.Team

import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * player is nullable, so listeners must handle messages with no sending player.
 */
class TeamChatEvent(val player: Player?, val team: Team, val message: String) : Event(), Cancellable {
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
