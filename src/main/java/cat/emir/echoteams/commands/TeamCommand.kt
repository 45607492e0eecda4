/*
 * Builds the Brigadier command tree for the root literal "team" on Paper, using the command
 * builder base class. Each subcommand class is built with the plugin and returns its own literal
 * builder, which is attached under the right parent node. Nested literals group related actions:
 * "ally", "tag", "admin", and a second "tag" group inside "admin". Only the "admin" node carries a
 * requirement, so the sender's permission decides whether that whole branch, including its nested
 * "tag" group, can be used.
 */
package cat.emir.echoteams.commands

import cat.emir.echoteams.Constants
import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.commands.team.ChatCommand
import cat.emir.echoteams.commands.team.CreateCommand
import cat.emir.echoteams.commands.team.DemoteCommand
import cat.emir.echoteams.commands.team.DisbandCommand
import cat.emir.echoteams.commands.team.InfoCommand
import cat.emir.echoteams.commands.team.InviteAcceptCommand
import cat.emir.echoteams.commands.team.InviteCommand
import cat.emir.echoteams.commands.team.InviteDeclineCommand
import cat.emir.echoteams.commands.team.KickCommand
import cat.emir.echoteams.commands.team.LeaveCommand
import cat.emir.echoteams.commands.team.PromoteCommand
import cat.emir.echoteams.commands.team.PvpCommand
import cat.emir.echoteams.commands.team.ReloadCommand
import cat.emir.echoteams.commands.team.RenameCommand
import cat.emir.echoteams.commands.team.TransferCommand
import cat.emir.echoteams.commands.team.admin.AdminChatCommand
import cat.emir.echoteams.commands.team.admin.AdminDemoteCommand
import cat.emir.echoteams.commands.team.admin.AdminDisbandCommand
import cat.emir.echoteams.commands.team.admin.AdminInviteCommand
import cat.emir.echoteams.commands.team.admin.AdminJoinCommand
import cat.emir.echoteams.commands.team.admin.AdminKickCommand
import cat.emir.echoteams.commands.team.admin.AdminLevelCommand
import cat.emir.echoteams.commands.team.admin.AdminPromoteCommand
import cat.emir.echoteams.commands.team.admin.AdminPvpCommand
import cat.emir.echoteams.commands.team.admin.AdminRenameCommand
import cat.emir.echoteams.commands.team.admin.AdminSetMaxMembersCommand
import cat.emir.echoteams.commands.team.admin.AdminSocialSpyCommand
import cat.emir.echoteams.commands.team.admin.AdminTransferCommand
import cat.emir.echoteams.commands.team.admin.AdminXPCommand
import cat.emir.echoteams.commands.team.admin.tag.AdminTagColorCommand
import cat.emir.echoteams.commands.team.admin.tag.AdminTagSetCommand
import cat.emir.echoteams.commands.team.admin.tag.AdminTagStyleCommand
import cat.emir.echoteams.commands.team.admin.tag.AdminTagToggleCommand
import cat.emir.echoteams.commands.team.ally.AllyAddCommand
import cat.emir.echoteams.commands.team.ally.AllyChatCommand
import cat.emir.echoteams.commands.team.ally.AllyRemoveCommand
import cat.emir.echoteams.commands.team.tag.TagColorCommand
import cat.emir.echoteams.commands.team.tag.TagSetCommand
import cat.emir.echoteams.commands.team.tag.TagStyleCommand
import cat.emir.echoteams.commands.team.tag.TagToggleCommand
import cat.emir.echoteams.echolib.command.PluginCommand

import com.mojang.brigadier.builder.LiteralArgumentBuilder

import io.papermc.paper.command.brigadier.CommandSourceStack

/**
 * Holds no state of its own; the plugin is passed to the base class and to every subcommand
 * constructor.
 */
class TeamCommand(plugin: EchoTeams) : PluginCommand<EchoTeams>(plugin) {

    /**
     * Every call makes fresh instances of all subcommand classes and a new builder tree, so call
     * it once when registering rather than on each use.
     */
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("team") {
        subcommand(CreateCommand(plugin).getCommand())

        subcommand(InfoCommand(plugin).getCommand())

        subcommand(RenameCommand(plugin).getCommand())

        subcommand(InviteCommand(plugin).getCommand())
        subcommand(InviteAcceptCommand(plugin).getCommand())
        subcommand(InviteDeclineCommand(plugin).getCommand())

        subcommand(LeaveCommand(plugin).getCommand())

        subcommand(KickCommand(plugin).getCommand())

        subcommand(PromoteCommand(plugin).getCommand())
        subcommand(DemoteCommand(plugin).getCommand())

        subcommand(PvpCommand(plugin).getCommand())

        subcommand(ChatCommand(plugin).getCommand())

        subcommand(DisbandCommand(plugin).getCommand())

        subcommand(TransferCommand(plugin).getCommand())

        // Plain literal node with no executor of its own, so "team ally" only does something when
        // followed by one of its child literals.
        subcommand("ally") {
            subcommand(AllyAddCommand(plugin).getCommand())
            subcommand(AllyRemoveCommand(plugin).getCommand())
            subcommand(AllyChatCommand(plugin).getCommand())
        }

        // This player-facing "tag" group is a different node from the "tag" group under "admin",
        // so the two share a name without merging.
        subcommand("tag") {
            subcommand(TagToggleCommand(plugin).getCommand())
            subcommand(TagSetCommand(plugin).getCommand())
            subcommand(TagStyleCommand(plugin).getCommand())
            subcommand(TagColorCommand(plugin).getCommand())
        }

        // Admin actions live under their own literal, so a single requirement here covers all of
        // them instead of each admin subcommand repeating the check.
        subcommand("admin") {
            // In Brigadier a node whose requirement fails is treated as missing for that source,
            // so players without the admin permission cannot run or see anything below "team
            // admin".
            requires { it.sender.hasPermission(Constants.ADMIN_PERMISSION) }

            subcommand(AdminSetMaxMembersCommand(plugin).getCommand())

            subcommand(AdminLevelCommand(plugin).getCommand())

            subcommand(AdminXPCommand(plugin).getCommand())

            subcommand(AdminRenameCommand(plugin).getCommand())

            subcommand(AdminInviteCommand(plugin).getCommand())

            subcommand(AdminKickCommand(plugin).getCommand())

            subcommand(AdminPromoteCommand(plugin).getCommand())
            subcommand(AdminDemoteCommand(plugin).getCommand())

            subcommand(AdminPvpCommand(plugin).getCommand())

            subcommand(AdminJoinCommand(plugin).getCommand())

            subcommand(AdminChatCommand(plugin).getCommand())
            subcommand(AdminSocialSpyCommand(plugin).getCommand())

            subcommand(AdminDisbandCommand(plugin).getCommand())

            subcommand(AdminTransferCommand(plugin).getCommand())

            // Sits inside "admin", so it inherits the admin permission requirement above it,
            // unlike the top-level "tag" group.
            subcommand("tag") {
                subcommand(AdminTagToggleCommand(plugin).getCommand())
                subcommand(AdminTagSetCommand(plugin).getCommand())
                subcommand(AdminTagStyleCommand(plugin).getCommand())
                subcommand(AdminTagColorCommand(plugin).getCommand())
            }
        }

        subcommand(ReloadCommand(plugin).getCommand())
        subcommand(TestCommand(plugin).getCommand())
    }

}
