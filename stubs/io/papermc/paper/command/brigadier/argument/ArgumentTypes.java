// Stand-in for the Bukkit/Paper API, for building and testing this plug-in only.
package io.papermc.paper.command.brigadier.argument;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import io.papermc.paper.command.brigadier.argument.resolvers.selector.PlayerSelectorArgumentResolver;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class ArgumentTypes {
    private static final DynamicCommandExceptionType NOT_FOUND = new DynamicCommandExceptionType(name -> new LiteralMessage("No player was found"));

    private ArgumentTypes() {}

    /** One player, by name: resolves to that online player, else "No player was found". */
    public static ArgumentType<PlayerSelectorArgumentResolver> player() {
        return new ArgumentType<>() {
            @Override
            public PlayerSelectorArgumentResolver parse(StringReader reader) throws CommandSyntaxException {
                // Reads only one plain word as a player name. Paper's player argument also accepts
                // entity selectors such as @p.
                String name = StringArgumentType.word().parse(reader);
                return source -> {
                    Player player = Bukkit.getServer().getPlayerExact(name);
                    if (player == null) throw NOT_FOUND.create(name);
                    return List.of(player);
                };
            }

            @Override
            public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
                // Suggests only online names that start with the typed text, ignoring case. Paper
                // would also offer selectors.
                String prefix = builder.getRemaining().toLowerCase(Locale.ROOT);
                for (Player p : Bukkit.getServer().getOnlinePlayers())
                    if (p.getName().toLowerCase(Locale.ROOT).startsWith(prefix)) builder.suggest(p.getName());
                return builder.buildFuture();
            }
        };
    }
}
