/*
 * Finds teams in the plugin's team database by member, id or exact name, and creates new ones.
 */
package cat.emir.echoteams.teams

import cat.emir.echoteams.EchoTeams

import org.bukkit.OfflinePlayer

class TeamManager(val plugin: EchoTeams) {

    @Throws(TeamException::class)
    fun new(name: String, owner: OfflinePlayer) : Team {
        // If create throws a TeamException, nothing is inserted into the database.
        val team = Team.create(name, owner)
        plugin.teamDatabase.insertTeam(team)
        return team
    }

    fun fromOfflinePlayer(player: OfflinePlayer) : Team? {
        // Scans every team and returns the first one containing the player, or null if none does.
        return plugin.teamDatabase.teams.values.firstOrNull { it.isInTeam(player) }
    }

    fun fromId(id: String) : Team? {
        return plugin.teamDatabase.teams[id]
    }

    fun fromName(name: String) : Set<Team> {
        return plugin.teamDatabase.teams.values.filter { it.name == name }.toSet()
    }

}

fun OfflinePlayer.getTeam(): Team? = EchoTeams.instance.teamManager.fromOfflinePlayer(this)
