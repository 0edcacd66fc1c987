// Stand-in for Minecraft's Commands: the server's command dispatcher, the builder helpers, and the few vanilla
// commands a player of this host needs (give, gamemode, item replace, op, deop, reload, stop).
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        CommandBuildContext build = CommandBuildContext.INSTANCE;
        // Unlike vanilla give, which takes target players before the item, this gives only to the
        // source, and count is read as a long capped at 6400.
        dispatcher.register(literal("give").requires(s -> s.hasPermission(2))
                .then(argument("item", ItemArgument.item(build))
                        .executes(c -> give(c.getSource(), ItemArgument.getItem(c, "item").createItemStack(1, false)))
                        .then(argument("count", LongArgumentType.longArg(1, 6400))
                                .executes(c -> give(c.getSource(), ItemArgument.getItem(c, "item")
                                        .createItemStack((int) LongArgumentType.getLong(c, "count"), false))))));
        LiteralArgumentBuilder<CommandSourceStack> gamemode = literal("gamemode").requires(s -> s.hasPermission(2));
        for (GameType type : GameType.values()) {
            gamemode.then(literal(type.getName()).executes(c -> {
                c.getSource().getPlayerOrException().setGameMode(type);
                c.getSource().sendSuccess(() -> Component.literal("Set own game mode to " + type.getName()), true);
                return 1;
            }));
        }
        dispatcher.register(gamemode);
        // Only the literal path '@s weapon.mainhand' is accepted, where the real command parses
        // any entity selector and slot.
        dispatcher.register(literal("item").requires(s -> s.hasPermission(2))
                .then(literal("replace").then(literal("entity").then(literal("@s").then(literal("weapon.mainhand")
                        .then(literal("with").then(argument("item", ItemArgument.item(build)).executes(c -> {
                            ServerPlayer player = c.getSource().getPlayerOrException();
                            player.getInventory().setItem(player.getInventory().selected,
                                    ItemArgument.getItem(c, "item").createItemStack(1, false));
                            player.inventoryMenu.broadcastChanges();
                            c.getSource().sendSuccess(() -> Component.literal("Replaced a slot on " + player.getGameProfile().getName()), true);
                            return 1;
                        }))))))));
        // Vanilla op and deop take target players; here each changes the operator status of the
        // source itself.
        dispatcher.register(literal("op").requires(s -> s.hasPermission(3)).executes(c -> setOp(c.getSource(), true)));
        dispatcher.register(literal("deop").requires(s -> s.hasPermission(3)).executes(c -> setOp(c.getSource(), false)));
        dispatcher.register(literal("reload").requires(s -> s.hasPermission(2)).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Reloading!"), true);
            c.getSource().getServer().reloadResources();
            return 1;
        }));
        dispatcher.register(literal("stop").requires(s -> s.hasPermission(4)).executes(c -> {
            c.getSource().sendSuccess(() -> Component.literal("Stopping the server"), true);
            c.getSource().getServer().halt();
            return 1;
        }));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a command (a leading slash is dropped); a syntax error goes to the source as a failure. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String input = command.startsWith("/") ? command.substring(1) : command;
        try {
            dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    private static int give(CommandSourceStack source, ItemStack stack) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        String text = stack.getCount() + " [" + stack.getHoverName().getString() + "]";
        if (!player.getInventory().add(stack)) player.drop(stack, false);
        player.inventoryMenu.broadcastChanges();
        source.sendSuccess(() -> Component.literal("Gave " + text + " to " + player.getGameProfile().getName()), true);
        return 1;
    }

    private static int setOp(CommandSourceStack source, boolean op) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (op) source.getServer().getPlayerList().op(player.getGameProfile());
        else source.getServer().getPlayerList().deop(player.getGameProfile());
        source.sendSuccess(() -> Component.literal("Made " + player.getGameProfile().getName()
                + (op ? " a server operator" : " no longer a server operator")), true);
        return 1;
    }
}
