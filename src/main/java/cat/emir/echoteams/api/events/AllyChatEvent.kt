/*
 * Bukkit event carrying a message sent from one team to another. Listeners may cancel it through
 * the cancelled flag. The static getHandlerList and getHandlers return the same HandlerList, as
 * Bukkit's event registration needs.
 */
package cat.emir.echoteams.api.events

import cat.emir.echoteams.teams.Team

import org.bukkit.entity.Player
import org.bukkit.event.Cancellable
import org.bukkit.event.Event
import org.bukkit.event.HandlerList

/**
 * executor is nullable, so a message need not come from a player.
 */
class AllyChatEvent(val executor: Player?, val senderTeam: Team, val receiverTeam: Team, val message: String) : Event(), Cancellable {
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
