/*
 * Registers the /ccn command tree with Brigadier and holds a handler for each command. Player
 * commands show the caller's balance, the held item's prices, a market report, or resend the full
 * catalog. Operator commands, gated by permission level 2, edit supply, the blocklist and delivery
 * trade listings, and reload or export the price registry. Most handlers take the item from the
 * caller's main hand, read or change the server's MarketData, and then push the change to clients
 * through ShopService. Handlers return 1 on success and 0 after a sendFailure.
 */
package com.lanvitor.ccn.command;

import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.market.PriceEngine;
import com.lanvitor.ccn.market.PriceRegistry;
import com.lanvitor.ccn.money.Coin;
import com.lanvitor.ccn.money.Money;
import com.lanvitor.ccn.shop.DeliveryTrades;
import com.lanvitor.ccn.shop.MarketReport;
import com.lanvitor.ccn.shop.ShopService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The /ccn command tree.
 */
public final class CCNCommands {

    /**
     * The class only holds static members, so the private constructor keeps it from being
     * instantiated.
     */
    private CCNCommands() {}

    /**
     * The build context is passed on to blocklist because ItemArgument needs it to parse item ids.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext build) {
        // Brigadier merges a second literal of the same name into the first, so the "market" node
        // from listing(...) joins the report node. Bare /ccn market runs the report, while /ccn
        // market add and /ccn market remove come from listing.
        dispatcher.register(Commands.literal("ccn")
                .then(blocklist(build))
                // Player-facing
                .then(Commands.literal("balance").executes(c -> balance(c.getSource())))
                .then(Commands.literal("price")
                        .executes(c -> price(c.getSource())))
                .then(Commands.literal("market").executes(c -> market(c.getSource())))
                .then(Commands.literal("sync").executes(c -> sync(c.getSource())))
                // Operator
                .then(Commands.literal("supply").requires(s -> s.hasPermission(2))
                        .then(Commands.literal("set")
                                .then(Commands.argument("value", LongArgumentType.longArg(1))
                                        .executes(c -> setSupply(c.getSource(), LongArgumentType.getLong(c, "value")))))
                        .then(Commands.literal("reset").executes(c -> resetAll(c.getSource()))))
                .then(Commands.literal("reload").requires(s -> s.hasPermission(2))
                        .executes(c -> reload(c.getSource())))
                .then(Commands.literal("export").requires(s -> s.hasPermission(2))
                        .executes(c -> export(c.getSource())))
                // Delivery trade listings for the held item.
                .then(listing("contract", false))
                .then(listing("market", true)));
    }

    /**
     * The add/remove listing verbs for one delivery trade kind. Op-only.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> listing(String path, boolean market) {
        // Only the add and remove children carry the permission check. The root literal has no
        // requirement, so for "market" it does not hide the player-facing report.
        return Commands.literal(path)
                .then(Commands.literal("add").requires(s -> s.hasPermission(2))
                        .executes(c -> listTrade(c.getSource(), market)))
                .then(Commands.literal("remove").requires(s -> s.hasPermission(2))
                        .executes(c -> delistTrade(c.getSource(), market)));
    }

    /**
     * /ccn blocklist {@code [list|add|remove]} (no item = the item in your hand) — exclude an item
     * from the market, or put it back. Op-only.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> blocklist(CommandBuildContext build) {
        // Bare /ccn blocklist lists entries just as "list" does. Add or remove without an item
        // passes null, which makes setBlocked use the held item.
        return Commands.literal("blocklist").requires(s -> s.hasPermission(2))
                .executes(c -> listBlocked(c.getSource()))
                .then(Commands.literal("list").executes(c -> listBlocked(c.getSource())))
                .then(Commands.literal("add")
                        .executes(c -> setBlocked(c.getSource(), null, true))
                        .then(Commands.argument("item", ItemArgument.item(build))
                                .executes(c -> setBlocked(c.getSource(),
                                        ItemArgument.getItem(c, "item").getItem(), true))))
                .then(Commands.literal("remove")
                        .executes(c -> setBlocked(c.getSource(), null, false))
                        .then(Commands.argument("item", ItemArgument.item(build))
                                .executes(c -> setBlocked(c.getSource(),
                                        ItemArgument.getItem(c, "item").getItem(), false))));
    }

    /**
     * A null typed item means no argument was given, so the code falls back to the main hand. That
     * path calls getPlayerOrException, so a non-player source must name the item.
     */
    private static int setBlocked(CommandSourceStack source, Item typed, boolean block)
            throws CommandSyntaxException {
        Item item = typed;
        if (item == null) {
            ItemStack held = held(source);
            if (held.isEmpty()) {
                source.sendFailure(Component.translatable("ccn.cmd.blocklist_hold"));
                return 0;
            }
            item = held.getItem();
        }
        MarketData data = MarketData.get(source.getServer());
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        // block and unblock report whether anything changed. False means the item was already in
        // that state, so the command fails with the "already" or "absent" key and sends nothing to
        // clients.
        boolean changed = block ? data.block(id) : data.unblock(id);
        if (!changed) {
            source.sendFailure(Component.translatable(
                    block ? "ccn.cmd.blocklist_already" : "ccn.cmd.blocklist_absent", id.toString()));
            return 0;
        }
        // Push the changed entry to clients.
        ShopService.broadcastDelta(source.getServer(), List.of(data.entry(item)));
        // The true flag lets this operator change be logged and shown to other operators. The
        // read-only commands pass false.
        source.sendSuccess(() -> Component.translatable(
                block ? "ccn.cmd.blocklist_added" : "ccn.cmd.blocklist_removed", id.toString()), true);
        return 1;
    }

    private static int listBlocked(CommandSourceStack source) {
        // Ids are sorted as strings so the listing order is stable whatever order the blocklist
        // set yields.
        List<String> ids = MarketData.get(source.getServer()).blocklist().stream()
                .map(ResourceLocation::toString).sorted().toList();
        if (ids.isEmpty()) {
            source.sendSuccess(() -> Component.translatable("ccn.cmd.blocklist_empty"), false);
            // An empty blocklist still sends a success message but returns 0 as the command
            // result.
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("ccn.cmd.blocklist_header", ids.size()), false);
        for (String id : ids) {
            // Each id goes out as its own chat line; the loop variable is effectively final, so
            // each lambda captures its own id.
            source.sendSuccess(() -> Component.literal(" · " + id), false);
        }
        // The command result is the number of blocked items, for example 3 when three ids are
        // listed.
        return ids.size();
    }

    private static ItemStack held(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player. The returned stack may be
        // empty, and every caller checks for that.
        return source.getPlayerOrException().getMainHandItem();
    }

    private static int balance(CommandSourceStack source) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        // The balance is a count of spurs, which Coin.format turns into display text.
        long spurs = Money.balance(player);
        source.sendSuccess(() -> Component.translatable("ccn.cmd.balance", Coin.format(spurs)), false);
        return 1;
    }

    private static int price(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ItemStack held = held(source);
        if (held.isEmpty()) {
            source.sendFailure(Component.translatable("ccn.cmd.hold_something"));
            return 0;
        }
        // Rules are rebuilt from config on each call, so the output reflects the current config
        // values.
        MarketRules rules = MarketRules.fromConfig();
        MarketEntry e = MarketData.get(player.server).entry(held.getItem());
        source.sendSuccess(() -> Component.translatable("ccn.msg.market_header", e.item().toString()), false);
        // Shop unit price and market unit price.
        source.sendSuccess(() -> Component.translatable("ccn.msg.market_price",
                Coin.format(PriceEngine.shopUnitPrice(e, rules)),
                Coin.format(PriceEngine.unitPrice(e, rules))), false);
        // Shows current supply against base supply and the resulting price multiplier, printed to
        // two decimals; a multiplier of 1.5 appears as "1.50".
        source.sendSuccess(() -> Component.translatable("ccn.msg.market_supply", e.supply(), e.baseSupply(),
                String.format("%.2f", PriceEngine.multiplier(e.baseSupply(), e.supply(), rules))), false);
        return 1;
    }

    /**
     * longArg(1) makes the parser reject zero and negative values before this method runs, so
     * value is always at least 1.
     */
    private static int setSupply(CommandSourceStack source, long value) throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        ItemStack held = held(source);
        if (held.isEmpty()) {
            source.sendFailure(Component.translatable("ccn.cmd.hold_something"));
            return 0;
        }
        Item item = held.getItem();
        MarketData data = MarketData.get(player.server);
        data.setSupply(item, value);
        // Only the edited item's entry, read after setSupply, is pushed to clients.
        ShopService.broadcastDelta(player.server, List.of(data.entry(item)));
        source.sendSuccess(() -> Component.translatable("ccn.cmd.supply_set",
                BuiltInRegistries.ITEM.getKey(item).toString(), value), true);
        return 1;
    }

    /**
     * Needs no player, so it also works from the console. After the reset, every entry in
     * data.snapshot() is broadcast.
     */
    private static int resetAll(CommandSourceStack source) {
        MarketData data = MarketData.get(source.getServer());
        data.resetAll();
        ShopService.broadcastDelta(source.getServer(), data.snapshot());
        source.sendSuccess(() -> Component.translatable("ccn.cmd.market_reset"), true);
        return 1;
    }

    private static int reload(CommandSourceStack source) {
        // The price table is solved again before the resync, so each online player receives the
        // freshly solved prices.
        PriceRegistry.INSTANCE.solve(source.getServer());
        // Full resync so clients get the new price table.
        for (ServerPlayer p : source.getServer().getPlayerList().getPlayers()) {
            ShopService.syncFull(p);
        }
        source.sendSuccess(() -> Component.translatable("ccn.cmd.reloaded"), true);
        return 1;
    }

    private static int export(CommandSourceStack source) {
        // The export always goes to the same file name under the game directory.
        Path file = FMLPaths.GAMEDIR.get().resolve("ccn-prices-export.json");
        try {
            // exportTo returns the number of exported prices, which is shown to the caller. An
            // IOException is reported with its toString text and yields 0.
            int count = PriceRegistry.INSTANCE.exportTo(file);
            source.sendSuccess(() -> Component.translatable("ccn.cmd.exported", count, file.toString()), true);
            return 1;
        } catch (IOException e) {
            source.sendFailure(Component.translatable("ccn.cmd.export_failed", e.toString()));
            return 0;
        }
    }

    /** List the held item as a delivery trade. */
    private static int listTrade(CommandSourceStack source, boolean market) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            source.sendFailure(Component.translatable("ccn.cmd.hold_something"));
            return 0;
        }
        Item item = held.getItem();
        // Blocklist gate: a blocked item gets no delivery listing either.
        MarketEntry live = MarketData.get(player.server).entry(item);
        if (live.blocked()) {
            source.sendFailure(Component.translatable("ccn.msg.not_for_sale"));
            return 0;
        }
        // A negative result means no listing could be written. Otherwise the count is included in
        // the success message.
        int written = DeliveryTrades.list(player.server, item, market);
        if (written < 0) {
            source.sendFailure(Component.translatable("ccn.cmd.delivery_unavailable"));
            return 0;
        }
        // Reports the delivered unit price next to the shop unit price, both in Coin.compact form,
        // so operators can compare the two.
        long delivered = DeliveryTrades.deliveredUnitPrice(live, market);
        long shop = PriceEngine.shopUnitPrice(live, MarketRules.fromConfig());
        String path = BuiltInRegistries.ITEM.getKey(item).toString();
        source.sendSuccess(() -> Component.translatable(
                market ? "ccn.cmd.market_listed" : "ccn.cmd.contract_listed",
                path, Coin.compact(delivered), Coin.compact(shop), written), true);
        return 1;
    }

    /**
     * Remove the held item's delivery listing, reporting the restored value when there is one.
     */
    private static int delistTrade(CommandSourceStack source, boolean market) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            source.sendFailure(Component.translatable("ccn.cmd.hold_something"));
            return 0;
        }
        // Read the authored anchor before the listing is removed.
        String id = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        // The restored value comes from the anchor stored for this id and trade kind.
        int restored = DeliveryTrades.restoredSheetValue(
                MarketData.get(player.server).authoredAnchor(id, market));
        // If delisting fails, nothing is reported about a restored value, even when one was
        // computed.
        if (!DeliveryTrades.delist(player.server, held.getItem(), market)) {
            source.sendFailure(Component.translatable("ccn.cmd.delivery_unavailable"));
            return 0;
        }
        // A positive restored value selects the "restored" message; zero or less falls through to
        // the plain delisted message.
        if (restored > 0) {
            String path = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
            source.sendSuccess(() -> Component.translatable("ccn.cmd.restored", path, restored), true);
            return 1;
        }
        String path = BuiltInRegistries.ITEM.getKey(held.getItem()).toString();
        source.sendSuccess(() -> Component.translatable("ccn.cmd.delisted", path), true);
        return 1;
    }

    /** Show the market report to the calling player. */
    private static int market(CommandSourceStack source) throws CommandSyntaxException {
        // Throws for non-player sources, because the report is delivered to a player.
        MarketReport.report(source.getPlayerOrException());
        return 1;
    }

    /** Re-send the full catalog to the calling player. */
    private static int sync(CommandSourceStack source) throws CommandSyntaxException {
        // Sends the whole catalog to the caller only, unlike reload, which resyncs every online
        // player.
        ShopService.syncFull(source.getPlayerOrException());
        return 1;
    }
}
