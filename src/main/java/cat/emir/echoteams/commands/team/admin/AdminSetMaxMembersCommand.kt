/*
 * Registers an admin subcommand, setmaxmembers, that takes a team and an integer of at least 1 and
 * applies it as that team's member cap. Brigadier parses both arguments before execute runs.
 * execute then updates the team, sends a success message to the caller and sends an announcement
 * to the team.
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

class AdminSetMaxMembersCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> {
        return command("setmaxmembers") {
            argument("team", TeamArgument()) {
                // IntegerArgumentType.integer(1) makes Brigadier reject 0 and negative numbers
                // while parsing, so execute never receives a value below 1.
                argument("maxmembers", IntegerArgumentType.integer(1)) {
                    executes(::execute)
                }
            }
        }
    }

    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // When getPlayer yields null, the command stops before touching the team and still reports
        // success.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val targetTeam = ctx.getArgument("team", Team::class.java)
        val maxMembers = IntegerArgumentType.getInteger(ctx, "maxmembers")

        targetTeam.setMaxMembers(maxMembers)

        val lang = plugin.lang

        // Both messages read maxMembers back from the team after the update, rather than using the
        // parsed argument.
        player.sendMessage(lang.get("admin_set_max_members_success", listOf(
            "team" to targetTeam.name,
            "max_members" to targetTeam.maxMembers.toString()
        )))
        targetTeam.sendMessage(lang.get("admin_set_max_members_announcement", listOf(
            "max_members" to targetTeam.maxMembers.toString()
        )))

        return Command.SINGLE_SUCCESS
    }
}
