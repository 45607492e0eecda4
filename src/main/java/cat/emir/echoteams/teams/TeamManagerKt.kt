@file:JvmName("TeamManagerKt")

package cat.emir.echoteams.teams

import cat.emir.echoteams.EchoTeams

import org.bukkit.OfflinePlayer

/**
 * Each read scans all teams; null when the player is in none.
 */
fun OfflinePlayer.getTeam(): Team? = EchoTeams.instance.teamManager.fromOfflinePlayer(this)
