// Stand-in for Minecraft's client Main: starts the game with the mod (as NeoForge loads it) and an integrated
// server with one local player, ticks both sides 20 times a second, and reads what the player does from standard
// input, one line at a time:
//   /<command>                  a command typed in chat
//   open | close                open the inventory (the shop, when the player may use the creative screen) / close it
//   click <item> [left|right|ctrl|shift|middle]   click that item's shop slot
//   carry <slot>                pick the stack of inventory slot 0-35 up onto the cursor
//   bin one|all                 click the shop with the carried stack (right click bins one, left click all)
//   hold <0-8>                  select a hotbar slot
//   place                       place the held block
//   tooltip [item]              show an item's tooltip (the held item without an id)
//   inventory                   list the inventory
//   wait <ticks>                let the game run
//   quit                        log out, save and stop (also at the end of input)
// Options: --gameDir DIR, --username NAME, --op, --gameMode survival|creative, --mods a,b,c
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import com.lanvitor.ccn.client.ShopClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class Main {
    private static final String END = "\u0000end";

    private Main() {}

    public static void main(String[] args) throws InterruptedException {
        Minecraft mc = Minecraft.boot(parse(args));
        mc.startIntegratedServer();
        LinkedBlockingQueue<String> input = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) input.add(line);
            } catch (IOException ignored) {
                // end of input
            }
            input.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        int waiting = 20; // let the login settle before the first line
        while (mc.isRunning()) {
            long started = System.nanoTime();
            if (waiting > 0) {
                waiting--;
            } else {
                String line = input.poll();
                if (END.equals(line)) {
                    if (!SELFTEST) mc.stop();
                } else if (line != null) {
                    waiting = handle(mc, line.trim());
                }
            }
            mc.runTick();
            Thread.sleep(Math.max(0, 50 - (System.nanoTime() - started) / 1_000_000));
        }
        mc.disconnect();
        System.exit(0);
    }

    private static final boolean SELFTEST = System.getProperty("ccn.selftest") != null;

    public static GameConfig parse(String[] args) {
        Path dir = Path.of("run");
        String name = "Player";
        boolean op = false;
        GameType mode = GameType.SURVIVAL;
        Set<String> mods = new LinkedHashSet<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--gameDir" -> dir = Path.of(args[++i]);
                case "--username" -> name = args[++i];
                case "--op" -> op = true;
                case "--gameMode" -> mode = GameType.byName(args[++i]);
                case "--mods" -> mods.addAll(Set.of(args[++i].split(",")));
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        return new GameConfig(dir, name, op, mode, mods);
    }

    /** Does what one input line says, as the player; returns how many ticks to let pass before the next line. */
    public static int handle(Minecraft mc, String line) {
        String[] words = line.split("\\s+");
        if (line.isEmpty()) return 0;
        if (line.startsWith("/")) {
            mc.player.connection.sendCommand(line.substring(1));
            return 2;
        }
        switch (words[0]) {
            case "open" -> {
                mc.setScreen(new InventoryScreen(mc.player));
                mc.gui.print("[screen] " + (mc.screen instanceof CreativeModeInventoryScreen ? "creative inventory (shop)" : "inventory"));
            }
            case "close" -> mc.setScreen(null);
            case "click" -> click(mc, item(words[1]), words.length > 2 ? words[2] : "left");
            case "bin" -> bin(mc, words.length > 1 && words[1].equals("one"));
            case "carry" -> {
                int slot = Integer.parseInt(words[1]);
                mc.gameMode.handleInventoryMouseClick(0, slot < 9 ? 36 + slot : slot, 0, ClickType.PICKUP, mc.player);
            }
            case "hold" -> {
                int slot = Integer.parseInt(words[1]);
                mc.player.getInventory().selected = slot;
                mc.getSingleplayerServer().execute(() -> serverPlayer(mc).getInventory().selected = slot);
            }
            case "place" -> mc.getSingleplayerServer().execute(() -> place(mc, serverPlayer(mc)));
            case "tooltip" -> tooltip(mc, words.length > 1 ? new ItemStack(item(words[1])) : mc.player.getMainHandItem());
            case "inventory" -> {
                var inv = mc.player.getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    if (!inv.getItem(i).isEmpty()) mc.gui.print("[inventory] " + i + ": " + inv.getItem(i));
                }
                mc.gui.print("[inventory] cursor: " + mc.player.inventoryMenu.getCarried());
            }
            case "wait" -> {
                return Integer.parseInt(words[1]);
            }
            case "quit" -> mc.stop();
            default -> mc.gui.print("[?] unknown action: " + line);
        }
        return 2;
    }

    private static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id)); }

    private static ServerPlayer serverPlayer(Minecraft mc) {
        return mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
    }

    /** A click on an item's shop slot, routed as the creative-screen mixin routes it. */
    private static void click(Minecraft mc, Item item, String kind) {
        if (!(mc.screen instanceof CreativeModeInventoryScreen screen)) {
            mc.gui.print("[screen] the shop is not open");
            return;
        }
        Slot slot = screen.slotFor(item);
        if (slot == null) {
            mc.gui.print("[screen] " + item + " is not listed");
            return;
        }
        int button = switch (kind) {
            case "right" -> 1;
            case "middle" -> 2;
            default -> 0;
        };
        ClickType type = kind.equals("middle") ? ClickType.CLONE : kind.equals("shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP;
        Screen.setModifiers(kind.equals("shift"), kind.equals("ctrl"));
        try {
            if (ShopClient.shopEnabled() && !ShopClient.bypass()) {
                ShopClient.shopSlotClicked(slot.getItem(), screen.getMenu().getCarried(), button, type);
            } else {
                screen.clickSlot(slot, button, type);
            }
        } finally {
            Screen.setModifiers(false, false);
        }
    }

    private static void bin(Minecraft mc, boolean one) {
        if (!(mc.screen instanceof CreativeModeInventoryScreen screen)) {
            mc.gui.print("[screen] the shop is not open");
            return;
        }
        Slot slot = screen.slotFor(net.minecraft.world.item.Items.AIR); // an empty shop slot
        if (slot == null) slot = screen.getMenu().slots.get(0);
        if (ShopClient.shopEnabled() && !ShopClient.bypass()) {
            ShopClient.shopSlotClicked(slot.getItem(), screen.getMenu().getCarried(), one ? 1 : 0, ClickType.PICKUP);
        } else {
            screen.getMenu().setCarried(ItemStack.EMPTY); // vanilla creative: the cursor is cleared
        }
    }

    /**
     * Placing the held block, in NeoForge's order: the place event sees the stack as it was, then a placement that
     * went through uses one item up (except in creative).
     */
    private static void place(Minecraft mc, ServerPlayer player) {
        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        if (held.isEmpty() || !(held.getItem() instanceof BlockItem block)) {
            player.displayClientMessage(Component.literal("Nothing to place"), true);
            return;
        }
        BlockEvent.EntityPlaceEvent event = NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                player.level(), block.getBlock().defaultBlockState(), player));
        String result = event.isCanceled() ? "[place] cancelled" : "[place] placed " + BuiltInRegistries.ITEM.getKey(block);
        if (!event.isCanceled() && !player.hasInfiniteMaterials()) held.shrink(1);
        player.inventoryMenu.broadcastChanges();
        mc.execute(() -> mc.gui.print(result));
    }

    private static void tooltip(Minecraft mc, ItemStack stack) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(stack.getHoverName());
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, mc.player, lines));
        for (Component line : lines) mc.gui.print("[tooltip] " + line.getString());
    }
}
