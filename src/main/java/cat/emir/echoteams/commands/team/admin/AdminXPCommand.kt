/*
 * Registers an admin "xp <team>" command with set, add, remove and reset branches, and changes a
 * team's XP from each of them. Every handler reads the calling player, the parsed Team and, except
 * reset, a non-negative long amount. It then writes the new total through setXP and tells the
 * sender what happened. Finally it announces the team's resulting total to the team through the
 * shared "admin_xp_set_announcement" key.
 */
package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.Team
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.LongArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class AdminXPCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("xp") {
            argument("team", TeamArgument()) {
                subcommand("set") {
                    // The lower bound of 0 makes Brigadier reject negative amounts while parsing,
                    // so add can only raise XP and remove can only lower it.
                    argument("xp", LongArgumentType.longArg(0)) {
                        executes(::set)
                    }
                }
                subcommand("add") {
                    argument("xp", LongArgumentType.longArg(0)) {
                        executes(::add)
                    }
                }
                subcommand("remove") {
                    argument("xp", LongArgumentType.longArg(0)) {
                        executes(::remove)
                    }
                }
                subcommand("reset") {
                    executes(::reset)
                }
            }
        }
    }

    fun set(ctx: CommandContext<CommandSourceStack>): Int {
        // When getPlayer() yields null, the handler ends here, changes nothing and still reports
        // success.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = ctx.getArgument("team", Team::class.java)
        val xp = LongArgumentType.getLong(ctx, "xp")

        team.setXP(xp)

        // The total is read back from team.xp after setXP, so the message shows whatever value the
        // team actually holds.
        player.sendMessage(plugin.lang.get("admin_xp_set_success", listOf(
            "team" to team.name,
            "xp" to team.xp.toString(),
        )))

        team.sendMessage(plugin.lang.get("admin_xp_set_announcement", listOf(
            "xp" to team.xp.toString()
        )))

        return Command.SINGLE_SUCCESS
    }

    fun add(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = ctx.getArgument("team", Team::class.java)
        val xp = LongArgumentType.getLong(ctx, "xp")

        // The new total is computed from the current XP, for example 150 plus an argument of 50
        // gives setXP(200).
        team.setXP(team.xp + xp)

        // The sender sees only the amount added, while the team announcement below carries the new
        // total.
        player.sendMessage(plugin.lang.get("admin_xp_add_success", listOf(
            "team" to team.name,
            "xp" to xp.toString(),
        )))

        team.sendMessage(plugin.lang.get("admin_xp_set_announcement", listOf(
            "xp" to team.xp.toString()
        )))

        return Command.SINGLE_SUCCESS
    }

    fun remove(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = ctx.getArgument("team", Team::class.java)
        val xp = LongArgumentType.getLong(ctx, "xp")

        // The check runs before any change, so a team at 30 XP asked to remove 50 gets the error
        // (30 - 50 = -20) and keeps its 30.
        if (team.xp - xp < 0) {
            player.sendMessage(plugin.lang.get("errors.admin_xp_min", listOf(
                "min_xp" to "0"
            )))

            return Command.SINGLE_SUCCESS
        }

        team.setXP(team.xp - xp)

        player.sendMessage(plugin.lang.get("admin_xp_remove_success", listOf(
            "team" to team.name,
            "xp" to xp.toString(),
        )))

        team.sendMessage(plugin.lang.get("admin_xp_set_announcement", listOf(
            "xp" to team.xp.toString()
        )))

        return Command.SINGLE_SUCCESS
    }

    fun reset(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = ctx.getArgument("team", Team::class.java)

        // Reset has the same effect as "set 0" and reuses the set success message.
        team.setXP(0)

        player.sendMessage(plugin.lang.get("admin_xp_set_success", listOf(
            "team" to team.name,
            "xp" to team.xp.toString(),
        )))

        team.sendMessage(plugin.lang.get("admin_xp_set_announcement", listOf(
            "xp" to team.xp.toString()
        )))

        return Command.SINGLE_SUCCESS
    }
}
