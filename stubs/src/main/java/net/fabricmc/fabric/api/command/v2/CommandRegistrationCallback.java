// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback, fired when the server builds its command tree.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = new Event<>(listeners -> (dispatcher, buildContext, selection) -> {
        for (CommandRegistrationCallback listener : listeners) {
            listener.register(dispatcher, buildContext, selection);
        }
    });

    void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext registryAccess,
                  Commands.CommandSelection environment);
}
