package cat.emir.echoteams.echolib

import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.plugin.java.JavaPlugin

/**
 * Base class of the plug-in's main class.
 */
abstract class EchoPlugin : JavaPlugin() {
    companion object {
        /**
         * Shared parser for every MiniMessage string the plug-in sends.
         */
        val miniMessage: MiniMessage = MiniMessage.miniMessage()
    }
}
