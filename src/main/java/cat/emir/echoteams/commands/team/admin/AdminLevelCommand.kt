/*
 * Builds an admin command that changes a chosen team's level in four ways: set, add, remove and
 * reset. getCommand wires each branch to one handler. Every handler reads the team and level
 * arguments, calls setLevel on the team, tells the running player the result, and announces the
 * new level to the team. Each handler returns Command.SINGLE_SUCCESS on every path, including
 * rejections.
 */
package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.Team

import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.IntegerArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext

import io.papermc.paper.command.brigadier.CommandSourceStack

class AdminLevelCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    /**
     * Gives the tree "level <team> set|add|remove <level>" plus "level <team> reset". The team is
     * parsed into a Team object by TeamArgument, and each handler reads it back under the same
     * argument name.
     */
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("level") {
            argument("team", TeamArgument()) {
                subcommand("set") {
                    // Brigadier rejects any value outside 1..MAX_LEVEL before set runs, so set
                    // needs no range check of its own.
                    argument("level", IntegerArgumentType.integer(1, plugin.levelManager.MAX_LEVEL)) {
                        executes(this@AdminLevelCommand::set)
                    }
                }
                subcommand("add") {
                    argument("level", IntegerArgumentType.integer(1, plugin.levelManager.MAX_LEVEL)) {
                        executes(this@AdminLevelCommand::add)
                    }
                }
                subcommand("remove") {
                    argument("level", IntegerArgumentType.integer(1, plugin.levelManager.MAX_LEVEL)) {
                        executes(this@AdminLevelCommand::remove)
                    }
                }
                subcommand("reset") {
                    executes(this@AdminLevelCommand::reset)
                }
            }
        }
    }

    fun set(ctx: CommandContext<CommandSourceStack>): Int {
        // When getPlayer gives null, the command does nothing and still reports success.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)
        val level = IntegerArgumentType.getInteger(ctx, "level")
        targetTeam.setLevel(level)
        // The level is read back from the team after setLevel, so the message shows what the team
        // actually holds.
        player.sendMessage(plugin.lang.get("admin_level_set_success", listOf("team" to targetTeam.name, "level" to targetTeam.level.toString())))
        targetTeam.sendMessage(plugin.lang.get("admin_level_set_announcement", listOf("level" to targetTeam.level.toString())))
        return Command.SINGLE_SUCCESS
    }

    fun add(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)
        val level = IntegerArgumentType.getInteger(ctx, "level")
        // The upper bound is checked here because the argument only limits the amount, not the
        // sum. For example, with MAX_LEVEL 10, adding 5 to a level-8 team gives 13 > 10, so it is
        // refused and the team is not changed.
        if (targetTeam.level + level > plugin.levelManager.MAX_LEVEL) {
            player.sendMessage(plugin.lang.get("errors.admin_level_max", listOf("max_level" to plugin.levelManager.MAX_LEVEL.toString())))
            return Command.SINGLE_SUCCESS
        }
        targetTeam.setLevel(targetTeam.level + level)
        // The admin is told the amount added, while the team announcement reports the resulting
        // level.
        player.sendMessage(plugin.lang.get("admin_level_add_success", listOf("team" to targetTeam.name, "level" to level.toString())))
        targetTeam.sendMessage(plugin.lang.get("admin_level_set_announcement", listOf("level" to targetTeam.level.toString())))
        return Command.SINGLE_SUCCESS
    }

    fun remove(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)
        val level = IntegerArgumentType.getInteger(ctx, "level")
        // Levels may not drop below 1. For example, removing 3 from a level-3 team gives 0, which
        // is refused, while removing 2 leaves it at level 1.
        if (targetTeam.level - level < 1) {
            player.sendMessage(plugin.lang.get("errors.admin_level_min", listOf("min_level" to "1")))
            return Command.SINGLE_SUCCESS
        }
        targetTeam.setLevel(targetTeam.level - level)
        player.sendMessage(plugin.lang.get("admin_level_remove_success", listOf("team" to targetTeam.name, "level" to level.toString())))
        targetTeam.sendMessage(plugin.lang.get("admin_level_set_announcement", listOf("level" to targetTeam.level.toString())))
        return Command.SINGLE_SUCCESS
    }

    fun reset(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)
        // Reset also clears XP to 0. It reuses the "set" success and announcement messages, both
        // showing level 1.
        targetTeam.setLevel(1)
        targetTeam.setXP(0)
        player.sendMessage(plugin.lang.get("admin_level_set_success", listOf("team" to targetTeam.name, "level" to targetTeam.level.toString())))
        targetTeam.sendMessage(plugin.lang.get("admin_level_set_announcement", listOf("level" to targetTeam.level.toString())))
        return Command.SINGLE_SUCCESS
    }

}
