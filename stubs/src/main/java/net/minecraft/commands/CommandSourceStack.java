// Stand-in for the host (Minecraft): net.minecraft.commands.CommandSourceStack, who runs a command, where, and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    /** A reply to the source: {@code success} for sendSuccess, false for sendFailure. */
    public record Reply(Component text, boolean success) {
    }

    private final ServerPlayer player;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final List<Reply> replies = Collections.synchronizedList(new ArrayList<>());

    /** A player's source, at the player's position now, with the given operator level (0 to 4). */
    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.level = player.level();
        this.position = player.position();
        this.permissionLevel = permissionLevel;
    }

    /** Never throws: every source here is a player's. */
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        return player;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public Vec3 getPosition() {
        return position;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    /** Recorded, and shown to the player as a system message. */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        reply(new Reply(message.get(), true));
    }

    public void sendFailure(Component message) {
        reply(new Reply(message, false));
    }

    private void reply(Reply reply) {
        replies.add(reply);
        player.sendSystemMessage(reply.text());
    }

    /** Every reply sent to this source, oldest first (stand-in plumbing for tests). */
    public List<Reply> replies() {
        return replies;
    }
}
