package com.lanvitor.ccn.client;

import com.lanvitor.ccn.CCN;
import com.lanvitor.ccn.market.MarketEntry;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Self-test harness for the shop: in a singleplayer world it ops the players, puts an iron ingot
 * in the main hand, runs the `ccn market`, `ccn contract` and `ccn blocklist` commands, logs the
 * synced client view and the price sheets, then opens the inventory, exercises the search tab and
 * an operator middle click, and shuts the client down. Opt-in via -Dccn.selftest so the harness
 * can never run by accident.
 */
public final class SelfTest {

    /**
     * Any value, even an empty one, turns the harness on. Only an unset property keeps it off.
     */
    public static final boolean ENABLED = System.getProperty("ccn.selftest") != null;

    /**
     * Starts at -1 so the first tick spent in a world counts as 0. Ticks outside a world are not
     * counted.
     */
    private static int ticks = -1;

    private SelfTest() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The schedule below is measured from the first tick that has both a player and a level.
        if (mc.player == null || mc.level == null) {
            return;
        }
        ticks++;
        // Steps are spaced some ticks apart, which gives each command's result time to sync back
        // before a later step reads it.
        if (ticks == 20) {
            // The commands below need operator rights, so op every player on the integrated server.
            MinecraftServer server = mc.getSingleplayerServer();
            // Only an integrated server can be reached here. On a remote server this step does
            // nothing.
            if (server != null) {
                // server.execute runs the op calls on the server thread, not on the client tick
                // thread.
                server.execute(() -> server.getPlayerList().getPlayers()
                        .forEach(sp -> server.getPlayerList().op(sp.getGameProfile())));
            }
        }
        if (ticks == 30) {
            // The commands act on the held item.
            mc.player.connection.sendCommand(
                    "item replace entity @s weapon.mainhand with minecraft:iron_ingot");
        }
        if (ticks == 45) {
            mc.player.connection.sendCommand("ccn market add");
        }
        if (ticks == 50) {
            mc.player.connection.sendCommand("ccn contract add");
        }
        if (ticks == 52) {
            // Undo the contract, then read both sheet rows: contract gone, market kept.
            mc.player.connection.sendCommand("ccn contract remove");
        }
        // These reads happen two ticks after the remove command was sent.
        if (ticks == 54) {
            CCN.LOG.info("[selftest] contract sheet after add+remove: {}",
                    sheetLine("contract"));
            CCN.LOG.info("[selftest] market sheet still listed:        {}", sheetLine("market"));
        }
        if (ticks == 55) {
            mc.player.connection.sendCommand("ccn market");
        }
        if (ticks == 60) {
            ClientMarket market = ClientMarket.INSTANCE;
            // If iron was never synced, entry() falls back to the config defaults, so these values
            // may come from config rather than the server.
            MarketEntry iron = market.entry(Items.IRON_INGOT);
            CCN.LOG.info("[selftest] synced={} gamemode={} balance={} iron: base={} supply={}"
                            + " shop={}",
                    market.synced(), mc.gameMode.getPlayerMode(), market.balance(),
                    iron.basePrice(), iron.supply(), market.shopPrice(Items.IRON_INGOT));
            // Availability as the client sees it for a few special items.
            CCN.LOG.info("[selftest] availability: command_block={} creative_motor={} spur={}"
                            + " pig_egg={}",
                    market.entry(Items.COMMAND_BLOCK).availability(),
                    market.entry(BuiltInRegistries.ITEM.get(
                            ResourceLocation.parse("create:creative_motor"))).availability(),
                    market.entry(BuiltInRegistries.ITEM.get(
                            ResourceLocation.parse("numismatics:spur"))).availability(),
                    market.entry(Items.PIG_SPAWN_EGG).availability());
        }
        if (ticks == 64) {
            // Blocklist round-trip: block the held item, check the client view, unblock it again.
            mc.player.connection.sendCommand("ccn blocklist add");
        }
        if (ticks == 70) {
            CCN.LOG.info("[selftest] after blocklist add, iron is {} on the client",
                    ClientMarket.INSTANCE.entry(Items.IRON_INGOT).availability());
            mc.player.connection.sendCommand("ccn blocklist");
        }
        if (ticks == 74) {
            mc.player.connection.sendCommand("ccn blocklist remove");
        }
        if (ticks == 78) {
            CCN.LOG.info("[selftest] after blocklist remove, iron is {} on the client",
                    ClientMarket.INSTANCE.entry(Items.IRON_INGOT).availability());
        }
        if (ticks == 80) {
            CCN.LOG.info("[selftest] opening the inventory, which SCI should redirect to the shop");
            mc.setScreen(new InventoryScreen(mc.player));
        }
        if (ticks == 100) {
            CCN.LOG.info("[selftest] screen is now {}",
                    mc.screen == null ? "null" : mc.screen.getClass().getName());
        }
        // This step runs only if the open screen is the creative inventory. Otherwise it is
        // skipped without logging.
        if (ticks == 110 && mc.screen instanceof CreativeModeInventoryScreen screen) {
            // 'T' selects the search tab; real key events rather than calling into the screen.
            screen.keyPressed(InputConstants.KEY_T, 0, 0);
            screen.keyReleased(InputConstants.KEY_T, 0, 0);
            var menu = screen.getMenu();
            CCN.LOG.info("[selftest] search tab selected, {} entries listed", menu.items.size());

            for (char c : "iron".toCharArray()) {
                screen.charTyped(c, 0);
            }
            CCN.LOG.info("[selftest] after typing 'iron', {} entries listed", menu.items.size());
        }
        if (ticks == 114) {
            // A middle click on iron in the shop.
            ShopClient.shopSlotClicked(new ItemStack(Items.IRON_INGOT), ItemStack.EMPTY, 2,
                    ClickType.CLONE);
        }
        if (ticks == 118) {
            // Operator middle click -> staff contract; the sheet must now carry the row.
            CCN.LOG.info("[selftest] contract sheet after an operator middle click: {}",
                    sheetLine("contract"));
        }
        if (ticks == 120) {
            CCN.LOG.info("[selftest] done, shutting down");
            mc.stop();
        }
    }

    /** The first line of the given price sheet mentioning iron ingots. */
    private static String sheetLine(String which) {
        // For example, "contract" resolves to createdeliveryrequired-contract-item-prices.toml in
        // the config directory.
        Path file = FMLPaths.CONFIGDIR.get()
                .resolve("createdeliveryrequired-" + which + "-item-prices.toml");
        try {
            // A missing or unreadable file ends up in the IOException branch, so the log call
            // always gets a string.
            return Files.readAllLines(file).stream()
                    .filter(line -> line.contains("minecraft:iron_ingot"))
                    .findFirst().orElse("(not listed)");
        } catch (IOException e) {
            return "(unreadable: " + e + ")";
        }
    }
}
