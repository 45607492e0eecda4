/*
 * Adds an admin-only "test" command tree for previewing language strings: every loaded entry, one
 * entry by key, the error message for every TeamException reason, or one reason's message.
 * getCommand wires each literal or argument node to one of the four handlers, with tab-completion
 * from either the reason enum names or the loaded language keys. The error handlers call
 * lang.load() before looking anything up. Every handler replies to the sender and returns single
 * success, even when the key is invalid.
 */
package cat.emir.echoteams.commands

import cat.emir.echoteams.Constants
import cat.emir.echoteams.EchoTeams
import cat.emir.echoteams.echolib.command.PluginSubCommand
import cat.emir.echoteams.echolib.extensions.toComponent
import cat.emir.echoteams.teams.TeamException
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.context.CommandContext
import io.papermc.paper.command.brigadier.CommandSourceStack

class TestCommand(plugin: EchoTeams) : PluginSubCommand<EchoTeams>(plugin) {
    override fun getCommand(): LiteralArgumentBuilder<CommandSourceStack> = command("test") {
        // This check sits on the root node, so it covers every subcommand below it.
        requires { it.sender.hasPermission(Constants.ADMIN_PERMISSION) }

        subcommand("lang") {
            subcommand("error") {
                // Brigadier chooses a matching literal over an argument, so typing "all" runs this
                // handler and is not read as a reason key.
                subcommand("all") {
                    executes(::testLangErrorAll)
                }

                argument("key", StringArgumentType.word()) {
                    executes(::testLangErrorKey)

                    suggests { _, builder ->
                        TeamException.Reason.entries
                            .map { it.name }
                            .filter { it.startsWith(builder.remaining, true) }
                            .forEach(builder::suggest)
                        builder.buildFuture()
                    }
                }
            }

            subcommand("all") {
                executes(::testLangAll)
            }

            argument("key", StringArgumentType.word()) {
                executes(::testLangKey)

                suggests { _, builder ->
                    plugin.lang.all.entries.forEach {
                        // Every loaded key is offered, whatever the sender has typed so far.
                        builder.suggest(it.key)
                    }
                    builder.buildFuture()
                }
            }
        }
    }

    fun testLangAll(ctx: CommandContext<CommandSourceStack>): Int {
        plugin.lang.all.forEach {
            ctx.source.sender.sendMessage("<success>${it.key}:</success> ${it.value}".toComponent())
        }
        return Command.SINGLE_SUCCESS
    }

    fun testLangKey(ctx: CommandContext<CommandSourceStack>): Int {
        val key = StringArgumentType.getString(ctx, "key")
        // A missing key still returns success; the error shows only as a chat message.
        if (plugin.lang.all[key] == null) {
            ctx.source.sender.sendMessage("<error>Invalid key.</error>".toComponent())
            return Command.SINGLE_SUCCESS
        }
        ctx.source.sender.sendMessage("<success>${key}:</success> ${plugin.lang.all[key]}".toComponent())
        return Command.SINGLE_SUCCESS
    }

    fun testLangErrorAll(ctx: CommandContext<CommandSourceStack>): Int {
        plugin.lang.load()
        TeamException.Reason.entries.forEach {
            // The lookup path is the lowercased reason name under "errors.", so FOO_BAR maps to
            // "errors.foo_bar".
            val message = plugin.lang.getOrNull("errors.${it.name.lowercase()}") ?: "missing message"
            ctx.source.sender.sendMessage("<success>${it.name}:</success> $message".toComponent())
        }
        return Command.SINGLE_SUCCESS
    }

    fun testLangErrorKey(ctx: CommandContext<CommandSourceStack>): Int {
        plugin.lang.load()
        val key: String
        try {
            // valueOf matches case exactly, unlike the suggestions, so "foo_bar" throws and is
            // reported as an invalid key.
            key = TeamException.Reason.valueOf(StringArgumentType.getString(ctx, "key")).name
        } catch (e: IllegalArgumentException) {
            ctx.source.sender.sendMessage("<error>Invalid key.</error>".toComponent())
            return Command.SINGLE_SUCCESS
        }

        val message = plugin.lang.getOrNull("errors.${key.lowercase()}") ?: "missing message"
        ctx.source.sender.sendMessage("<success>${key}:</success> $message".toComponent())
        return Command.SINGLE_SUCCESS
    }
}
