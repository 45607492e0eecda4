package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

/**
 * Admin subcommand `disband <team>`.
 *
 * This command allows an administrator to forcibly disband a team.
 *
 * Usage:
 * ```
 * admin disband <team>
 * ```
 *
 * @param plugin The plugin instance this command belongs to.
 */
class AdminDisbandCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    /**
     * Builds the Brigadier command structure for the admin `disband` subcommand.
     *
     * Structure:
     * ```
     * admin disband <team>
     * ```
     *
     * - `<team>` The target team that will be disbanded.
     *
     * @return The fully constructed `LiteralArgumentBuilder` representing this subcommand.
     */
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("disband") {
        argument("team", TeamArgument()) {
            executes(::execute)
        }
    }

    /**
     * Executes the admin `disband` subcommand.
     *
     * Steps:
     * 1. Retrieves the executing player from the command context.
     * 2. Parses the `<team>` argument into a `Team` instance.
     * 3. Attempts to forcefully disband the team.
     * 4. Handles and displays errors if any `TeamException` occurs.
     *
     * @param ctx The Brigadier command context containing all parsed arguments and execution source.
     * @return Always 1.
     */
    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        // Only a player may run this command; any other source returns without disbanding
        // anything.
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = ctx.getArgument("team", Team::class.java)

        // The result is not checked because nothing after this call depends on whether the disband
        // succeeded.
        TeamException.handle(player) {
            // Unlike demote and invite, the admin is passed to the team as the actor here.
            team.adminDisband(player)
        }

        return Command.SINGLE_SUCCESS
    }
}
