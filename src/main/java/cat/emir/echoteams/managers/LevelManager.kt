/*
 * Awards team XP each minute and computes the level curve, where reaching the next level costs 500
 * times the current level to the power 1.5.
 */
package cat.emir.echoteams.managers

import cat.emir.echoteams.EchoTeams

import kotlin.math.pow
import kotlin.math.roundToLong

class LevelManager(val plugin: EchoTeams) {

    val MAX_LEVEL = 50
    private val BASE_XP = 500
    private val CURVE_EXPONENT = 1.5

    // team xp logic

    fun load() {
        this.plugin.server.scheduler.runTaskTimer(this.plugin, Runnable {

            // Each team with online members gains one XP per online member on every run.
            this.plugin.teamDatabase.teams.values
                .filter { it.getAllOnlineMembers().isNotEmpty() }
                .forEach {  it.addXP(it.getAllOnlineMembers().size.toLong()) }

        }, 0L, 1200L) // no initial delay, then repeats every 1200 ticks (1 minute)

    }

    fun getXpToNextLevel(currentLevel: Int): Long {
        if (currentLevel >= MAX_LEVEL) return 0L

        // At level 4 this is 500 * 4^1.5 = 4000.
        val requiredXp = BASE_XP * currentLevel.toDouble().pow(CURVE_EXPONENT)
        return requiredXp.roundToLong()
    }

    fun getTotalCumulativeXp(targetLevel: Int): Long {
        if (targetLevel <= 1) return 0L

        var totalXp = 0L
        // Sums the costs from level 1 up to one below the target, so level 3 needs 500 + 1414 =
        // 1914.
        for (level in 1 until targetLevel) {
            totalXp += getXpToNextLevel(level)
        }
        return totalXp
    }
}
