// Stand-in for Minecraft's ClientboundContainerSetSlotPacket: one slot of a menu (container -1, slot -1: the cursor).
package net.minecraft.network.protocol.game;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.item.ItemStack;

public record ClientboundContainerSetSlotPacket(int containerId, int stateId, int slot, ItemStack item)
        implements Packet<ClientPacketListener> {
    public ClientboundContainerSetSlotPacket {
        item = item.copy();
    }

    @Override
    public void handle(ClientPacketListener listener) { listener.handleContainerSetSlot(this); }
}
