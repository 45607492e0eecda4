/*
 * Base Bukkit listener type that EventLoader finds, builds and registers.
 */
package cat.emir.echoteams.echolib.event

import cat.emir.echoteams.echolib.EchoPlugin
import org.bukkit.event.Listener

abstract class EchoEvent(plugin: EchoPlugin) : Listener
