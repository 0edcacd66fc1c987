/*
 * Registers the mod's network payloads with NeoForge and routes each one to its handler. The two
 * server-bound requests, buy and destroy-carried, reach ShopService on the main thread along with
 * the player who sent them. The three client-bound messages (market sync, rules, balance) go to
 * the handlers bound in ClientBridge and are dropped when none are bound. Each payload record
 * pairs a Type id made by CCN.id with a StreamCodec that writes its fields in the order they are
 * listed.
 */
package com.lanvitor.ccn.net;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.market.MarketEntry;
import com.lanvitor.ccn.market.MarketRules;
import com.lanvitor.ccn.shop.ShopService;

import io.netty.buffer.ByteBuf;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * The mod's networking, in one place. Server-bound payloads act on the sending player. All handling
 * runs on the main thread via {@code enqueueWork}.
 */
public final class CCNPayloads {
    /**
     * The version string every payload here is registered under.
     */
    private static final String VERSION = "1";
    /** Entries per market-sync packet. */
    public static final int SYNC_BATCH = 1024;

    private CCNPayloads() {}

    /**
     * Payload handlers are invoked off the main thread, so every lambda below defers its real work
     * through enqueueWork.
     */
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar r = event.registrar(VERSION).optional(); // clients without the mod can still join

        // The stack and mode come straight from the client; ShopService alone decides what they
        // mean and whether the purchase goes through.
        r.playToServer(Buy.TYPE, Buy.CODEC, (payload, ctx) -> onServer(ctx,
                p -> ShopService.handleBuy(p, payload.stack(), payload.mode())));
        r.playToServer(DestroyCarried.TYPE, DestroyCarried.CODEC, (payload, ctx) -> onServer(ctx,
                p -> ShopService.handleDestroyCarried(p, payload.all())));

        // Client-bound payloads have no sending player to resolve, so they queue the work directly
        // and only check that handlers are bound.
        r.playToClient(MarketSync.TYPE, MarketSync.CODEC, (payload, ctx) -> ctx.enqueueWork(() ->
                onClient(h -> h.market(payload.reset(), payload.entries()))));
        r.playToClient(Rules.TYPE, Rules.CODEC, (payload, ctx) -> ctx.enqueueWork(() ->
                onClient(h -> h.rules(payload.rules()))));
        r.playToClient(Balance.TYPE, Balance.CODEC, (payload, ctx) -> ctx.enqueueWork(() ->
                onClient(h -> h.balance(payload.spurs()))));
    }

    /** No-op on a dedicated server: the client singleton is absent and these never fire there anyway. */
    private static void onClient(Consumer<ClientBridge.Handlers> run) {
        ClientBridge.Handlers h = ClientBridge.get();
        if (h != null) run.accept(h);
    }

    /**
     * The player is looked up inside the queued task. If the context has no ServerPlayer, the
     * request is dropped without a reply.
     */
    private static void onServer(IPayloadContext ctx, Consumer<ServerPlayer> run) {
        ctx.enqueueWork(() -> {
            if (ctx.player() instanceof ServerPlayer player) run.accept(player);
        });
    }

    // ---- clientbound ------------------------------------------------------------------------

    public record MarketSync(boolean reset, List<MarketEntry> entries) implements CustomPacketPayload {
        public static final Type<MarketSync> TYPE = new Type<>(CCN.id("market_sync"));
        /**
         * Writes the reset flag, then the entries. Decoding a list longer than 65536 entries
         * fails, so one batch of SYNC_BATCH (1024) entries stays far below the cap.
         */
        public static final StreamCodec<ByteBuf, MarketSync> CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, MarketSync::reset,
                MarketEntry.STREAM_CODEC.apply(ByteBufCodecs.list(65536)), MarketSync::entries,
                MarketSync::new);

        @Override
        public Type<MarketSync> type() { return TYPE; }
    }

    public record Rules(MarketRules rules) implements CustomPacketPayload {
        public static final Type<Rules> TYPE = new Type<>(CCN.id("rules"));
        public static final StreamCodec<ByteBuf, Rules> CODEC =
                StreamCodec.composite(MarketRules.STREAM_CODEC, Rules::rules, Rules::new);

        @Override
        public Type<Rules> type() { return TYPE; }
    }

    public record Balance(long spurs) implements CustomPacketPayload {
        public static final Type<Balance> TYPE = new Type<>(CCN.id("balance"));
        public static final StreamCodec<ByteBuf, Balance> CODEC =
                StreamCodec.composite(ByteBufCodecs.VAR_LONG, Balance::spurs, Balance::new);

        @Override
        public Type<Balance> type() { return TYPE; }
    }

    // ---- serverbound ------------------------------------------------------------------------

    public record Buy(ItemStack stack, int mode) implements CustomPacketPayload {
        public static final Type<Buy> TYPE = new Type<>(CCN.id("buy"));
        /**
         * Needs RegistryFriendlyByteBuf because the item stack codec uses registry access. The
         * optional stack codec also accepts an empty stack.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Buy> CODEC = StreamCodec.composite(
                ItemStack.OPTIONAL_STREAM_CODEC, Buy::stack,
                ByteBufCodecs.VAR_INT, Buy::mode,
                Buy::new);

        @Override
        public Type<Buy> type() { return TYPE; }
    }

    public record DestroyCarried(boolean all) implements CustomPacketPayload {
        public static final Type<DestroyCarried> TYPE = new Type<>(CCN.id("destroy_carried"));
        /**
         * Carries a single flag whose meaning is left to ShopService.handleDestroyCarried.
         */
        public static final StreamCodec<ByteBuf, DestroyCarried> CODEC =
                StreamCodec.composite(ByteBufCodecs.BOOL, DestroyCarried::all, DestroyCarried::new);

        @Override
        public Type<DestroyCarried> type() { return TYPE; }
    }
}
