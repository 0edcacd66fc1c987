// Stand-in for Minecraft's CommandSourceStack: who runs a command (a player or the console) and where its
// feedback goes.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandSourceStack {
    private static final Logger LOG = LoggerFactory.getLogger("Server");
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType("A player is required to run this command here");

    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;

    private CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public static CommandSourceStack console(MinecraftServer server) { return new CommandSourceStack(server, null, 4); }

    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player.server, player, player.server.getProfilePermissions(player.getGameProfile()));
    }

    public MinecraftServer getServer() { return server; }

    public Entity getEntity() { return player; }

    public ServerPlayer getPlayer() { return player; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) throw NOT_PLAYER.create();
        return player;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    /** Feedback to the source; with broadcastToAdmins the other operators are told too. */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        Component text = message.get();
        if (player != null) player.sendSystemMessage(text);
        else LOG.info("{}", text.getString());
        // No game rule is consulted here, unlike the real class, where the sendCommandFeedback and
        // logAdminCommands rules decide who hears the feedback and the relay to operators.
        if (broadcastToAdmins) {
            String name = player == null ? "Server" : player.getGameProfile().getName();
            for (ServerPlayer op : server.getPlayerList().getPlayers()) {
                if (op != player && server.getPlayerList().isOp(op.getGameProfile())) {
                    op.sendSystemMessage(Component.literal("[" + name + ": " + text.getString() + "]").withStyle(ChatFormatting.GRAY));
                }
            }
        }
    }

    public void sendFailure(Component message) {
        if (player != null) player.sendSystemMessage(Component.empty().append(message).withStyle(ChatFormatting.RED));
        else LOG.warn("{}", message.getString());
    }
}
