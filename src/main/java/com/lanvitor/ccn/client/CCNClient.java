package com.lanvitor.ccn.client;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.net.ClientBridge;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

/** Client entry point: config screen, bridge binding, and client event listeners. */
@Mod(value = CCN.MODID, dist = Dist.CLIENT)
public class CCNClient {

    public CCNClient(ModContainer container) {
        // A config screen generated from the mod's configs.
        container.registerExtensionPoint(
                IConfigScreenFactory.class, ConfigurationScreen::new);

        // Incoming market, rules and balance payloads are delivered to the client mirror.
        ClientBridge.bind(ClientMarket.INSTANCE);

        // Registers the class, not an instance, so only static @SubscribeEvent methods such as
        // onLoggedOut are picked up.
        NeoForge.EVENT_BUS.register(CCNClient.class);
        // Opt-in self-test harness; see SelfTest's class doc.
        if (SelfTest.ENABLED) {
            // Without the system property SelfTest is never registered, so its tick handler cannot
            // run.
            NeoForge.EVENT_BUS.register(SelfTest.class);
        }
    }

    // Client state is session state: forget everything on logout so a relog can never show one
    // world's economy in another.
    @SubscribeEvent
    public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientMarket.INSTANCE.clear();
    }
}
