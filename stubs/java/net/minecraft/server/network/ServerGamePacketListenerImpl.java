// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection, server side. Everything sent
// here is handled on the client's main thread by its ClientPacketListener.
package net.minecraft.server.network;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    private final ClientPacketListener client;

    public ServerGamePacketListenerImpl(ClientPacketListener client) { this.client = client; }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) { toClient(((Packet<ClientPacketListener>) packet)::handle); }

    /** Runs an action on the client's main thread, as a packet arriving there would. */
    public void toClient(Consumer<ClientPacketListener> action) {
        client.minecraft().execute(() -> action.accept(client));
    }
}
