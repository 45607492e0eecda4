package cat.emir.echoteams.commands.team.admin

import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.arguments.TeamArgument
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.command.getPlayer
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.argument.ArgumentTypes
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

/**
 * Admin subcommand `invite <team> <player>`.
 *
 * This command allows an administrator to invite a player to a specific team.
 *
 * Usage:
 * ```
 * admin invite <team> <player>
 * ```
 *
 * @param plugin The main plugin instance this command is associated with.
 */
class AdminInviteCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {

    /**
     * Builds the Brigadier command structure for the admin `invite` subcommand.
     *
     * Structure:
     * ```
     * admin invite <team> <player>
     * ```
     *
     * - `<team>` The target team object.
     * - `<player>` The player to invite to the team.
     *
     * @return The fully constructed `LiteralArgumentBuilder` representing this subcommand.
     */
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("invite") {
        argument("team", TeamArgument()) {
            // Unlike demote, this argument resolves an online player, so the invitation below can
            // be sent to them directly.
            argument("player", ArgumentTypes.player()) {
                executes(::execute)
            }
        }
    }

    /**
     * Executes the admin `invite` subcommand.
     *
     * Steps:
     * 1. Retrieve the executing player and parse arguments.
     * 2. Resolve the team and target player.
     * 3. Attempt to send a team invitation without an inviting member.
     * 4. Handle potential `TeamException` errors and display results.
     *
     * @param ctx The command context containing parsed arguments and source information.
     * @return Always 1.
     */
    fun execute(ctx: CommandContext<CommandSourceStack>): Int {
        val player = ctx.getPlayer() ?: return Command.SINGLE_SUCCESS
        val team = ctx.getArgument("team", Team::class.java)
        // Stop if the selector resolves to no player.
        val targetPlayer = ctx.getPlayer("player") ?: return Command.SINGLE_SUCCESS

        // The target's plain name fills the error placeholder, because an online player is
        // resolved here.
        val result = TeamException.handle(player, listOf("target" to targetPlayer.name)) {
            team.invite(null, targetPlayer)
        }

        // Stop here so a failed invite sends no announcement, no invitation and no success
        // message.
        if (result.isError) return Command.SINGLE_SUCCESS

        team.sendMessage(
            plugin
                .lang.get("admin_invite_announcement", listOf("target" to targetPlayer.name))
        )

        // Send invitation to the player
        val message = plugin.lang.get("invite_received").replace("{team_id}", team.id)
        // The team id is substituted into the raw text before conversion, while
        // Placeholder.unparsed inserts the team name as literal text so tags in a name are not
        // interpreted.
        targetPlayer.sendMessage(message.toComponent(Placeholder.unparsed("team", team.name)))

        // Notify sender
        player.sendMessage(
            plugin.lang.get(
                "admin_invite_success",
                listOf(
                    "target" to targetPlayer.name,
                    "team" to team.name
                )
            )
        )

        // 1 is returned on every path, failures included.
        return Command.SINGLE_SUCCESS
    }
}
