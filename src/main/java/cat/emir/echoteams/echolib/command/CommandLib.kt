/*
 * Lets plugin code assemble Brigadier command trees through small builder wrappers, and registers
 * each eligible command class found in a package. CommandBuilder wraps a literal node and
 * ArgumentBuilder wraps a typed argument node. Both share CommandNode, whose methods create a
 * child wrapper, run the caller's setup on it, then attach its node to the parent. Registration
 * runs inside the Paper COMMANDS lifecycle handler: classes are found, given the plugin, filtered
 * by meetsRequirements and passed to the registrar with their aliases.
 */
package cat.emir.echoteams.echolib.command

import cat.emir.echoteams.echolib.EchoPlugin
import cat.emir.echoteams.echolib.utils.ClassUtils
import com.mojang.brigadier.arguments.ArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver
import io.papermc.paper.plugin.lifecycle.event.registrar.ReloadableRegistrarEvent
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents
import org.bukkit.entity.Player
import java.util.concurrent.CompletableFuture

class CommandLib {
    /**
     * Shared operations for any wrapped node; implementers supply only the underlying Brigadier
     * builder, and requires and executes discard the builder that Brigadier returns.
     */
    interface CommandNode {
        val node: com.mojang.brigadier.builder.ArgumentBuilder<CommandSourceStack, *>

        fun requires(block: (CommandSourceStack) -> Boolean) {
            node.requires(block)
        }

        fun executes(block: (CommandContext<CommandSourceStack>) -> Int) {
            node.executes(block)
        }

        fun <T> argument(
            name: String, type: ArgumentType<T>,
            setup: ArgumentBuilder<T>.(RequiredArgumentBuilder<CommandSourceStack, T>) -> Unit
        ) {
            val builder = ArgumentBuilder(name, type)
            // Setup must run before then, because Brigadier builds the child node when it is
            // attached, so anything added to the child afterwards would not appear in the tree.
            setup(builder, builder.node)
            node.then(builder.node)
        }

        /**
         * Same as the overload above, but the setup is a CommandAction that receives only the
         * wrapper, not the raw node.
         */
        fun <T> argument(
            name: String, type: ArgumentType<T>, setup: CommandAction<ArgumentBuilder<T>>
        ) {
            val builder = ArgumentBuilder(name, type)
            setup.accept(builder)
            node.then(builder.node)
        }

        fun subcommand(
            name: String, setup: CommandBuilder.(LiteralArgumentBuilder<CommandSourceStack>) -> Unit
        ) {
            val builder = CommandBuilder(name)
            setup(builder, builder.node)
            node.then(builder.node)
        }

        /**
         * Attaches an already prepared literal as is, with no wrapper or setup step.
         */
        fun subcommand(
            builder: LiteralArgumentBuilder<CommandSourceStack>
        ) {
            node.then(builder)
        }

        fun subcommand(
            name: String, setup: CommandAction<CommandBuilder>
        ) {
            val builder = CommandBuilder(name)
            setup.accept(builder)
            node.then(builder.node)
        }
    }

    /**
     * Single-method setup callback, usable as a SAM lambda from Kotlin or Java.
     */
    fun interface CommandAction<T> {
        fun accept(builder: T)
    }

    class CommandBuilder(name: String) : CommandNode {
        override val node: LiteralArgumentBuilder<CommandSourceStack> = LiteralArgumentBuilder.literal(name)
    }

    class ArgumentBuilder<T>(name: String, type: ArgumentType<T>) : CommandNode {
        override val node: RequiredArgumentBuilder<CommandSourceStack, T> = RequiredArgumentBuilder.argument(name, type)

        fun suggests(block: (CommandContext<CommandSourceStack>, SuggestionsBuilder) -> CompletableFuture<Suggestions>) {
            node.suggests(block)
        }
    }

    companion object {
        fun <T : EchoPlugin> registerCommands(plugin: T, pkg: String) {
            // The handler runs each time Paper fires the COMMANDS event, so discovery and
            // instantiation repeat and new command objects are created each time.
            plugin.lifecycleManager.registerEventHandler(LifecycleEvents.COMMANDS) { features: ReloadableRegistrarEvent<Commands> ->
                val manager = features.registrar()
                ClassUtils.findClasses(
                    plugin, pkg,
                    { it.extendsSuperclass(PluginCommand::class.java) && !it.extendsSuperclass(PluginSubCommand::class.java) },
                    {
                        // Takes the first public constructor and passes the plugin as its only
                        // argument, so a command class's first constructor must accept just the
                        // plugin.
                        val command = it.loadClass().asSubclass(PluginCommand::class.java)
                            .constructors[0].newInstance(plugin) as PluginCommand<*>

                        if (command.meetsRequirements()) {
                            // getCommand is called once to build the registered tree and again for
                            // the logged literal name; with no aliases, the log line ends after
                            // the name.
                            manager.register(command.getCommand().build(), command.aliases)
                            plugin.logger.info(
                                "[CommandLib] [" + it.simpleName + "] Registered command " + command
                                    .getCommand().literal + if (command.aliases.isNotEmpty()) (" with aliases "
                                        + command.aliases.joinToString(", ")) else ""
                            )
                        } else {
                            // Skipped commands are still instantiated, and getCommand is still
                            // called to read the literal name.
                            plugin.logger.info(
                                "[CommandLib] [" + it.simpleName + "] Skipped command " + command
                                    .getCommand().literal + " due to not meeting requirements."
                            )
                        }
                    }
                )
            }
        }
    }
}

/**
 * The sender as a player; null for the console and other non-player senders.
 */
fun CommandContext<CommandSourceStack>.getPlayer(): Player? = source.sender as? Player

/**
 * The online player that an ArgumentTypes.player() argument resolves to; throws
 * CommandSyntaxException when there is none.
 */
fun CommandContext<CommandSourceStack>.getPlayer(name: String): Player? =
    getArgument(name, PlayerSelectorArgumentResolver::class.java).resolve(source).firstOrNull()
