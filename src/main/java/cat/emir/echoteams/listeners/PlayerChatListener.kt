/*
 * Redirects a player's chat to ally or team chat while they have that mode toggled on, and cancels
 * the public message once it is redirected.
 */
package cat.emir.echoteams.listeners

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.commands.team.ChatCommand
import cat.emir.echoteams.commands.team.ally.AllyChatCommand
import cat.emir.echoteams.echolib.event.EchoEvent
import cat.emir.echoteams.teams.getTeam

import io.papermc.paper.event.player.AsyncChatEvent

import org.bukkit.event.EventHandler

class PlayerChatListener(plugin: EchoTeams) : EchoEvent(plugin) {

    @EventHandler
    fun onChatEvent(event: AsyncChatEvent) {
        val player = event.player
        val message = event.message()

        // Ally chat is checked first, so a player toggled into both modes talks to the ally team.
        if (player.uniqueId in AllyChatCommand.toggledPlayers) {
            val team = player.getTeam()
            val targetTeam = AllyChatCommand.toggledPlayers[player.uniqueId]

            // If the player left their team or the stored team is no longer an ally, the toggle is
            // dropped and the message goes out as normal public chat.
            if (team == null || targetTeam == null || !(targetTeam in team.allies)) {
                AllyChatCommand.toggledPlayers.remove(player.uniqueId)
                return
            }

            team.sendAllyChatMessage(player, targetTeam, message)
            event.isCancelled = true
            return
        }

        if (player.uniqueId in ChatCommand.toggledPlayers) {
            val team = player.getTeam()

            if (team == null) {
                ChatCommand.toggledPlayers.remove(player.uniqueId)
                return
            }

            team.sendTeamChatMessage(player, message)
            event.isCancelled = true
            return
        }
    }

}
