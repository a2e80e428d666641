// Stand-in for the host (Minecraft): net.minecraft.commands.Commands, the server's command tree and how a typed line is run.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Predicate;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Commands {
    public static final int LEVEL_GAMEMASTERS = 2;

    private static final Logger LOGGER = LoggerFactory.getLogger(Commands.class);

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** Builds the tree: the host's own commands (none here), then every CommandRegistrationCallback listener. */
    public Commands(CommandSelection selection, CommandBuildContext context) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    /**
     * Runs a typed line (a leading slash is dropped). Syntax errors and failures are sent to the source
     * as the host does; the result is the command's own (0 when it failed).
     */
    public int performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return dispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(toComponent(e.getRawMessage()));
            if (e.getContext() != null) {
                source.sendFailure(Component.literal(e.getContext()));
            }
            return 0;
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", line, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    private static Component toComponent(Message message) {
        return message instanceof Component component ? component : Component.literal(message.getString());
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public static Predicate<CommandSourceStack> hasPermission(int level) {
        return source -> source.hasPermission(level);
    }

    public enum CommandSelection {
        INTEGRATED
    }
}
