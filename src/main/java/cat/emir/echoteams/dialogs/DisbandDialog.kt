/*
 * Shows a confirmation dialog for disbanding a team, either as a member or, with admin set, as an
 * administrator. open builds the title and two body lines, then a Confirm button whose callback
 * runs the disband inside TeamException.handle. On success the callback notifies the team and, for
 * admins, also the acting player. Cancel has no action, so it only closes the dialog.
 */
package cat.emir.echoteams.dialogs

import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.Team
import cat.emir.echoteams.teams.TeamException

import io.papermc.paper.dialog.Dialog
import io.papermc.paper.registry.data.dialog.ActionButton
import io.papermc.paper.registry.data.dialog.DialogBase
import io.papermc.paper.registry.data.dialog.action.DialogAction
import io.papermc.paper.registry.data.dialog.body.DialogBody
import io.papermc.paper.registry.data.dialog.type.DialogType

import net.kyori.adventure.text.event.ClickCallback

import org.bukkit.entity.Player

/**
 * admin switches the title prefix, the body wording, which disband method runs and whether the
 * player gets a success reply.
 */
class DisbandDialog(val team: Team, val admin: Boolean = false) {

    /**
     * Opens this dialog.
     */
    fun open(player: Player) {
        // The callback is limited to one use with the default lifetime, so clicking Confirm again
        // after it has fired does nothing.
        player.showDialog(Dialog.create { factory ->
            factory.empty().base(
                DialogBase.builder(
                    "<error>${if (admin) "[Admin] " else ""}Confirm Team Disband</error>".toComponent()
                ).body(listOf(
                    DialogBody.plainMessage("<primary>By clicking on <success>Confirm</success> you are confirming deletion of ${if (!admin) "your " else "" }team <secondary>${team.name}</secondary>.</primary>".toComponent(), 400),
                    DialogBody.plainMessage("<primary>This decision is <u><secondary>final</secondary></u> and cannot be reversed.</primary>".toComponent(),  400)
                )).build()
            ).type(DialogType.confirmation(
                ActionButton.builder("<success>Confirm</success>".toComponent()).tooltip("<success>Click to disband team.</success>".toComponent()).action(DialogAction.customClick({_, audience ->
                    if (audience !is Player) return@customClick

                    // CATCH ALL TEAM EXCEPTIONS AND HANDLE THEM, IF ANY
                    val result = TeamException.handle(player) {
                        // Acts as the player who opened the dialog, captured from open; the
                        // clicking audience is only checked to be a Player.
                        if (admin) team.adminDisband(player, true) else team.disband(player, true)
                    }
                    // A failed disband stops here, so neither message below is sent.
                    if (result.isError) return@customClick

                    team.sendMessage(team.plugin.lang.get("disband_announcement", emptyList()))

                    if (admin) {
                        player.sendMessage(team.plugin.lang.get("admin_disband_success", listOf("team" to team.name)))
                    }
                }, ClickCallback.Options.builder().uses(1).lifetime(ClickCallback.DEFAULT_LIFETIME).build())).build(),
                ActionButton.builder("<error>Cancel</error>".toComponent()).tooltip("<error>Click to cancel and do nothing.</error>".toComponent()).build()
            ))
        })
    }

}
