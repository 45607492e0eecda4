/*
 * Marks command classes that CommandLib's scan skips when registering top-level commands.
 */
package cat.emir.echoteams.echolib.command

import cat.emir.echoteams.echolib.EchoPlugin

abstract class PluginSubCommand<T : EchoPlugin>(plugin: T) : PluginCommand<T>(plugin)
