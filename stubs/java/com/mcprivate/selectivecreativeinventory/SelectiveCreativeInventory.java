// Stand-in for Selective Creative Inventory: a per-player access flag that lets its holder into the creative screen.
package com.mcprivate.selectivecreativeinventory;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

@Mod("selective_creative_inventory")
public class SelectiveCreativeInventory {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "selective_creative_inventory");
    /** Saved with the player, so access survives a restart. */
    public static final Supplier<AttachmentType<Boolean>> CREATIVE_INVENTORY = ATTACHMENTS.register("creative_inventory",
            () -> AttachmentType.builder(() -> false).serialize(Codec.BOOL).build());

    public SelectiveCreativeInventory(IEventBus modBus, Dist dist) {
        ATTACHMENTS.register(modBus);
        if (dist == Dist.CLIENT) InventoryScreen.creativeAccess = InventoryScreen.creativeAccess.or(SelectiveCreativeInventory::hasAccess);
    }

    /** Whether the server's copy of the player holds the access flag (the integrated server, in one JVM). */
    private static boolean hasAccess(Player player) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer onServer = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
        return onServer != null && onServer.getData(CREATIVE_INVENTORY.get());
    }
}
