// Stand-in for the host (Brigadier): com.mojang.brigadier.CommandDispatcher, which parses a typed line against the command tree and runs it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final SimpleCommandExceptionType UNKNOWN_COMMAND = new SimpleCommandExceptionType(
            new LiteralMessage("Unknown or incomplete command, see below for error"));
    private static final SimpleCommandExceptionType UNKNOWN_ARGUMENT = new SimpleCommandExceptionType(
            new LiteralMessage("Incorrect argument for command"));
    private static final SimpleCommandExceptionType EXPECTED_SEPARATOR = new SimpleCommandExceptionType(
            new LiteralMessage("Expected whitespace to end one argument, but found trailing data"));

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses {@code input} (without the leading slash), checks each node's requirement, and runs the command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Unlike Brigadier, which hands back a ParseResults and follows redirects and forks when
        // executing, this stub parses and runs in one step and runs only the command of the final
        // node reached.
        Parsed<S> parsed = parse(root, input, 0, new HashMap<>(), source);
        if (parsed.error() != null) {
            throw parsed.error();
        }
        return parsed.command().run(new CommandContext<>(source, parsed.arguments()));
    }

    /** Either a command with its arguments, or the error of the path that got furthest. */
    private record Parsed<S>(Command<S> command, Map<String, Object> arguments, CommandSyntaxException error,
                             int cursor) {
    }

    /** Parses the rest of the line after {@code node} has read up to {@code cursor}. */
    private Parsed<S> parse(CommandNode<S> node, String input, int cursor, Map<String, Object> arguments, S source) {
        StringReader reader = new StringReader(input);
        reader.setCursor(cursor);
        if (!reader.canRead()) {
            return node.getCommand() != null ? new Parsed<>(node.getCommand(), arguments, null, cursor)
                    : failure(UNKNOWN_COMMAND, reader);
        }
        if (node != root) {
            if (reader.peek() != ' ') {
                return failure(EXPECTED_SEPARATOR, reader);
            }
            reader.skip();
        }
        int start = reader.getCursor();
        Parsed<S> best = null;
        for (CommandNode<S> child : relevantChildren(node, reader)) {
            if (!child.canUse(source)) {
                continue;
            }
            reader.setCursor(start);
            Map<String, Object> childArguments = new HashMap<>(arguments);
            Parsed<S> result;
            try {
                child.parse(reader, childArguments);
                result = parse(child, input, reader.getCursor(), childArguments, source);
            } catch (CommandSyntaxException e) {
                result = new Parsed<>(null, null, e, Math.max(e.getCursor(), start));
            }
            if (result.error() == null) {
                return result;
            }
            if (best == null || result.cursor() > best.cursor()) {
                best = result;
            }
        }
        if (best != null) {
            return best;
        }
        reader.setCursor(start);
        return failure(node == root ? UNKNOWN_COMMAND : UNKNOWN_ARGUMENT, reader);
    }

    /** A literal naming the next word wins; otherwise every argument child is tried. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.matches(reader)) {
                    return List.of(literal);
                }
            } else if (child instanceof ArgumentCommandNode) {
                arguments.add(child);
            }
        }
        return arguments;
    }

    private Parsed<S> failure(SimpleCommandExceptionType type, StringReader reader) {
        return new Parsed<>(null, null, type.createWithContext(reader), reader.getCursor());
    }
}
