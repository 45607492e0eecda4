/*
 * Shows a confirmation dialog for handing a team's ownership to another player, who may be
 * offline. open builds a title and a body naming the team and newOwner, shown by name or unique
 * id. It then adds a Confirm button whose one-use callback calls the transfer method inside
 * TeamException.handle. Only when no error comes back does the team get the announcement, and an
 * admin also gets a success message. Cancel has no action and only closes the dialog.
 */
package cat.emir.echoteams.dialogs

import cat.emir.echoteams.arguments.getNameOrUniqueId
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

import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

/**
 * admin selects adminTransferOwnership over transferOwnership, adds the [Admin] title prefix,
 * drops "your" from the body and adds the success reply.
 */
class TransferDialog(val team: Team, val newOwner: OfflinePlayer, val admin: Boolean = false) {

    /**
     * Opens this dialog.
     */
    fun open(player: Player) {
        // Confirm's callback is limited to one use with the default lifetime, so clicking it again
        // after it has fired does not repeat the transfer.
        player.showDialog(Dialog.create { factory ->
            factory.empty().base(
                DialogBase.builder(
                    "<error>${if (admin) "[Admin] " else ""}Confirm Team Ownership Transfer</error>".toComponent()
                ).body(listOf(
                    DialogBody.plainMessage("<primary>By clicking on <success>Confirm</success> you will transfer the ownership of ${if (!admin) "your " else "" }team <secondary>${team.name}</secondary> to <secondary>${newOwner.getNameOrUniqueId()}</secondary>.</primary>".toComponent(), 450),
                    DialogBody.plainMessage("<primary>This decision is <u><secondary>final</secondary></u> and cannot be reversed.</primary>".toComponent(),  400)
                )).build()
            ).type(DialogType.confirmation(
                ActionButton.builder("<success>Confirm</success>".toComponent()).tooltip("<success>Click to transfer ownership.</success>".toComponent()).action(DialogAction.customClick({_, audience ->
                    if (audience !is Player) return@customClick

                    // CATCH ALL TEAM EXCEPTIONS AND HANDLE THEM, IF ANY
                    val result = TeamException.handle(player) {
                        // Acts as the opening player, captured from open, not the clicking
                        // audience, which is only required to be a Player.
                        if (admin) team.adminTransferOwnership(player, newOwner, true) else team.transferOwnership(player, newOwner, true)
                    }
                    // On error the callback stops here, so no announcement or admin reply is sent.
                    if (result.isError) return@customClick

                    team.sendMessage(team.plugin.lang.get("transfer_announcement", listOf("new_owner" to newOwner.getNameOrUniqueId())))

                    if (admin) {
                        player.sendMessage(team.plugin.lang.get("admin_transfer_success", listOf("team" to team.name, "new_owner" to newOwner.getNameOrUniqueId())))
                    }
                }, ClickCallback.Options.builder().uses(1).lifetime(ClickCallback.DEFAULT_LIFETIME).build())).build(),
                ActionButton.builder("<error>Cancel</error>".toComponent()).tooltip("<error>Click to cancel and do nothing.</error>".toComponent()).build()
            ))
        })
    }

}
