// Stand-in for the host (Brigadier): com.mojang.brigadier.tree.LiteralCommandNode, a fixed word in a command.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Map;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    @Override
    public String getName() {
        return literal;
    }

    /** Whether the next word of the line is this literal. */
    public boolean matches(StringReader reader) {
        String rest = reader.getRemaining();
        return rest.startsWith(literal) && (rest.length() == literal.length() || rest.charAt(literal.length()) == ' ');
    }

    @Override
    public void parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        if (!matches(reader)) {
            // Brigadier throws its built-in literalIncorrect exception here with the same text;
            // this stub makes a new exception type on each failure.
            throw new SimpleCommandExceptionType(new LiteralMessage("Expected literal " + literal))
                    .createWithContext(reader);
        }
        reader.setCursor(reader.getCursor() + literal.length());
    }
}
