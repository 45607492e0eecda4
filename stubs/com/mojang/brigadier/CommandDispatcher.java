// Stand-in for Brigadier, written for building and testing this plug-in.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommandDispatcher<S> {
    private static final DynamicCommandExceptionType UNKNOWN = new DynamicCommandExceptionType(in -> new LiteralMessage("Unknown command: " + in));
    private static final DynamicCommandExceptionType INCOMPLETE = new DynamicCommandExceptionType(in -> new LiteralMessage("Incomplete command: " + in));
    /**
     * In Brigadier, the unknown-command and incorrect-argument errors carry fixed text and keep
     * the input as separate context. Here the whole input is part of the message, which is the
     * text the tests compare.
     */
    private static final DynamicCommandExceptionType INCORRECT = new DynamicCommandExceptionType(in -> new LiteralMessage("Incorrect argument for command: " + in));
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Brigadier registers a builder and takes no alias list. Here each alias becomes a separate
     * literal with the original's requirement, command and children as they are at registration,
     * so children added to the original later are missing from the copies.
     */
    public void register(LiteralCommandNode<S> node, Collection<String> aliases) {
        root.addChild(node);
        for (String alias : aliases) {
            LiteralCommandNode<S> copy = new LiteralCommandNode<>(alias, node.getRequirement(), node.getCommand());
            node.getChildren().forEach(copy::addChild);
            root.addChild(copy);
        }
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = new Parse<>(input, source);
        if (!walk(parse, root, 0, new LinkedHashMap<>())) throw parse.error;
        return parse.found.getCommand().run(new CommandContext<>(source, parse.arguments));
    }

    /**
     * Brigadier takes parse results and returns a future of Suggestions with text ranges. This
     * answers at once with only the suggested texts, duplicates dropped.
     */
    public List<String> getCompletionSuggestions(String input, S source) {
        Set<String> out = new LinkedHashSet<>();
        suggest(input, source, root, 0, new LinkedHashMap<>(), out);
        return new ArrayList<>(out);
    }

    private static final class Parse<S> {
        final String input;
        final S source;
        CommandNode<S> found;
        Map<String, Object> arguments;
        CommandSyntaxException error;
        int errorAt = -1;
        boolean argumentError;

        Parse(String input, S source) {
            this.input = input;
            this.source = source;
        }

        void fail(int at, boolean argument, CommandSyntaxException e) {
            if (at > errorAt || at == errorAt && argument && !argumentError) {
                error = e;
                errorAt = at;
                argumentError = argument;
            }
        }
    }

    // Depth first, literals before arguments (a matching literal wins); true once the whole input ends on a node with an executor.
    private boolean walk(Parse<S> p, CommandNode<S> node, int at, Map<String, Object> args) {
        String in = p.input;
        if (node != root) {
            if (at == in.length()) {
                if (node.getCommand() == null) {
                    p.fail(at, false, INCOMPLETE.create(in));
                    return false;
                }
                p.found = node;
                p.arguments = args;
                return true;
            }
            if (in.charAt(at) != ' ') {
                p.fail(at, false, INCORRECT.create(in));
                return false;
            }
            at++;
        }
        p.fail(at, false, (node == root ? UNKNOWN : at == in.length() ? INCOMPLETE : INCORRECT).create(in));
        boolean literalMatched = false;
        for (boolean literals : new boolean[]{true, false}) {
            if (literalMatched) return false; // a literal that matches the word wins over the arguments beside it
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof LiteralCommandNode != literals || !child.getRequirement().test(p.source)) continue;
                if (child instanceof LiteralCommandNode<S> literal) {
                    int end = at + literal.getLiteral().length();
                    if (in.startsWith(literal.getLiteral(), at) && (end == in.length() || in.charAt(end) == ' ')) {
                        if (walk(p, child, end, args)) return true;
                        literalMatched = true;
                    }
                } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    StringReader reader = new StringReader(in);
                    reader.setCursor(at);
                    try {
                        Object value = argument.getType().parse(reader);
                        if (reader.getCursor() == at) continue;
                        Map<String, Object> next = new LinkedHashMap<>(args);
                        next.put(argument.getName(), value);
                        if (walk(p, child, reader.getCursor(), next)) return true;
                    } catch (CommandSyntaxException e) {
                        p.fail(at, true, e);
                    }
                }
            }
        }
        return false;
    }

    // Offers the children that the last word (from the position after node) may become.
    private void suggest(String in, S source, CommandNode<S> node, int at, Map<String, Object> args, Set<String> out) {
        String rest = in.substring(at);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.getRequirement().test(source)) continue;
            if (child instanceof LiteralCommandNode<S> literal) {
                String name = literal.getLiteral();
                int end = at + name.length();
                if (in.startsWith(name, at) && end < in.length() && in.charAt(end) == ' ') suggest(in, source, child, end + 1, args, out);
                else if (rest.indexOf(' ') < 0 && name.regionMatches(true, 0, rest, 0, rest.length())) out.add(name);
            } else if (child instanceof ArgumentCommandNode<S, ?> argument) {
                StringReader reader = new StringReader(in);
                reader.setCursor(at);
                Object value = null;
                boolean parsed = false;
                try {
                    value = argument.getType().parse(reader);
                    parsed = true;
                } catch (CommandSyntaxException ignored) {
                }
                int end = reader.getCursor();
                if (end == in.length()) {
                    CommandContext<S> context = new CommandContext<>(source, args);
                    SuggestionsBuilder builder = new SuggestionsBuilder(in, at);
                    try {
                        out.addAll((argument.getCustomSuggestions() != null ? argument.getCustomSuggestions().getSuggestions(context, builder)
                                : argument.getType().listSuggestions(context, builder)).join().getList());
                    } catch (CommandSyntaxException ignored) {
                    }
                } else if (parsed && end > at && in.charAt(end) == ' ') {
                    Map<String, Object> next = new LinkedHashMap<>(args);
                    next.put(argument.getName(), value);
                    suggest(in, source, child, end + 1, next, out);
                }
            }
        }
    }
}
