/*
 * Entry point of the mod: its constructor registers the common config, the data component
 * registry, network payloads and its own event handlers, and after that the game's event bus
 * drives it. Prices are loaded as a datapack reload listener, solved when the server starts and
 * again on a server-wide datapack sync, and then pushed to players. Every server tick updates
 * balances, restocking and market reporting.
 */
package com.lanvitor.ccn;

import com.lanvitor.ccn.command.CCNCommands;
import com.lanvitor.ccn.market.MarketData;
import com.lanvitor.ccn.market.PriceRegistry;
import com.lanvitor.ccn.net.CCNPayloads;
import com.lanvitor.ccn.registry.CCNComponents;
import com.lanvitor.ccn.shop.ContractSupply;
import com.lanvitor.ccn.shop.InfiniteSourceHandler;
import com.lanvitor.ccn.shop.JeiShop;
import com.lanvitor.ccn.shop.MarketReport;
import com.lanvitor.ccn.shop.PlayerOnboarding;
import com.lanvitor.ccn.shop.ShopService;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(CCN.MODID)
public class CCN {
    public static final String MODID = "creativecostsnumismatics";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * Builds a resource location in this mod's namespace, e.g. id("shop") gives
     * creativecostsnumismatics:shop.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public CCN(IEventBus modBus, ModContainer container) {
        container.registerConfig(ModConfig.Type.COMMON, CCNConfig.SPEC);
        CCNComponents.REGISTRY.register(modBus);

        // --- Networking ---
        modBus.addListener(CCNPayloads::register);

        // --- Shop engine ---
        NeoForge.EVENT_BUS.register(this);
        // Registering the class rather than an instance means only its static @SubscribeEvent
        // methods receive events.
        NeoForge.EVENT_BUS.register(InfiniteSourceHandler.class);

        // --- Player onboarding ---
        NeoForge.EVENT_BUS.register(PlayerOnboarding.class);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CCNCommands.register(event.getDispatcher(), event.getBuildContext());
    }

    /** Reload price registry when datapacks reload. */
    @SubscribeEvent
    public void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener(PriceRegistry.INSTANCE);
    }

    /** Once the server has started: solve prices, then run the startup
     *  checks and reports. */
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // Solving comes first, so the contract checks, shop verification and startup value report
        // below all run after the registry has been solved.
        PriceRegistry.INSTANCE.solve(event.getServer());
        ContractSupply.verify();
        ContractSupply.logScarcityCurve();
        ContractSupply.logDeliveryLoop();
        JeiShop.verify();
        MarketReport.logStartupValue(event.getServer());
    }

    /** Datapack sync: a single player gets a full sync; otherwise prices are
     *  re-solved and every player is re-synced. */
    @SubscribeEvent
    public void onDatapackSync(OnDatapackSyncEvent event) {
        // A non-null player means one player is joining, so they get a full sync from the prices
        // already solved, with no re-solve.
        if (event.getPlayer() != null) {
            ShopService.syncFull(event.getPlayer());
            return;
        }
        // A null player means datapacks reloaded for the whole server, so prices are solved again
        // before every online player is re-synced.
        PriceRegistry.INSTANCE.solve(event.getPlayerList().getServer());
        for (ServerPlayer p : event.getPlayerList().getPlayers())
            ShopService.syncFull(p);
    }

    /** Balance, restock and market report updates after each server tick. */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        // Runs in the Post phase, after the tick's own work, and the three updates always run in
        // this order.
        ShopService.tickBalances(event.getServer());
        MarketData.tickRestock(event.getServer());
        MarketReport.tick(event.getServer());
    }
}
