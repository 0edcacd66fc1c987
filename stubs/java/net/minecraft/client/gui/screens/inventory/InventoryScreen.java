// Stand-in for Minecraft's InventoryScreen: the survival inventory. A player with infinite items (creative mode,
// or access granted by a mod such as Selective Creative Inventory) is shown the creative screen instead.
package net.minecraft.client.gui.screens.inventory;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends EffectRenderingInventoryScreen<InventoryMenu> {
    /** Mods that let more players into the creative screen add their test here. */
    public static Predicate<Player> creativeAccess = p -> false;

    private final Player player;

    public InventoryScreen(Player player) {
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
        this.player = player;
    }

    @Override
    protected void init() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.gameMode.hasInfiniteItems() || creativeAccess.test(player)) {
            mc.setScreen(new CreativeModeInventoryScreen(mc.player));
        }
    }
}
