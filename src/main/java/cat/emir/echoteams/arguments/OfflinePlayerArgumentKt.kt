@file:JvmName("OfflinePlayerArgumentKt")

package cat.emir.echoteams.arguments

import com.mojang.brigadier.context.CommandContext

import io.papermc.paper.command.brigadier.CommandSourceStack

import net.kyori.adventure.text.Component

import org.bukkit.OfflinePlayer
import org.bukkit.entity.Player

fun CommandContext<CommandSourceStack>.getOfflinePlayer(argument: String): OfflinePlayer? {
    return this.getArgument(argument, OfflinePlayer::class.java)
}

/**
 * Falls back to the uuid so a player whose name is unknown still yields a non-null string.
 */
fun OfflinePlayer.getNameOrUniqueId(): String {
    return this.name ?: this.uniqueId.toString()
}

fun OfflinePlayer.sendMessage(message: Component) {
    // Offline players cannot receive it, so the message is dropped.
    if (this.isOnline) (this as Player).sendMessage(message)
}
