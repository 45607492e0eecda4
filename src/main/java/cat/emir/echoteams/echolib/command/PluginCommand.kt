package cat.emir.echoteams.echolib.command

import cat.emir.echoteams.echolib.EchoPlugin
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import io.papermc.paper.command.brigadier.CommandSourceStack

/**
 * registerCommands creates subclasses reflectively, passing only the plugin, so their first
 * constructor must take just that.
 */
abstract class PluginCommand<T : EchoPlugin>(protected val plugin: T) {
    /**
     * Command aliases to register alongside the command.
     */
    open val aliases: Set<String> = setOf()

    /**
     * Entry point for this command.
     */
    abstract fun getCommand(): LiteralArgumentBuilder<CommandSourceStack>

    /**
     * Define brigadier command nodes for this command.
     */
    fun command(
        name: String, setup: CommandLib.CommandBuilder.(LiteralArgumentBuilder<CommandSourceStack>) -> Unit
    ): LiteralArgumentBuilder<CommandSourceStack> {
        val builder = CommandLib.CommandBuilder(name)
        setup(builder, builder.node)
        // The node is returned unbuilt; registerCommands builds it when registering.
        return builder.node
    }

    /**
     * Define brigadier command nodes for this command.
     */
    fun command(
        name: String, setup: CommandLib.CommandAction<CommandLib.CommandBuilder>
    ): LiteralArgumentBuilder<CommandSourceStack> {
        val builder = CommandLib.CommandBuilder(name)
        setup.accept(builder)
        return builder.node
    }

    /**
     * On command registration, check if this command can be registered.
     */
    open fun meetsRequirements(): Boolean {
        // Returning false skips registration, but the instance is still constructed.
        return true
    }
}
