// Stand-in for NeoForge's PacketDistributor: each payload is encoded through its registered StreamCodec into a
// buffer and decoded on the other side, whose handler then runs on that side's main thread.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    /**
     * Reaches a server only in singleplayer, handing the payload straight to the integrated
     * server; with no local player or no integrated server it is dropped silently, where NeoForge
     * sends it over the connection.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        var server = mc.getSingleplayerServer();
        if (mc.player == null || server == null) return;
        ServerPlayer sender = server.getPlayerList().getPlayer(mc.player.getUUID());
        if (sender == null) return;
        deliver(payload, true, sender, server);
        for (CustomPacketPayload p : payloads) deliver(p, true, sender, server);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft mc = Minecraft.getInstance();
        // Only the local player has a client in this host.
        if (mc == null || mc.player == null || !mc.player.getUUID().equals(player.getUUID())) return;
        deliver(payload, false, mc.player, mc);
        for (CustomPacketPayload p : payloads) deliver(p, false, mc.player, mc);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, boolean toServer, Player receiver, Executor side) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.get(payload.type().id());
        if (registration == null || registration.toServer() != toServer) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        // Encodes against an empty registry access rather than the connection's registries as
        // NeoForge does, so codecs that read registries may fail.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(net.minecraft.core.RegistryAccess.EMPTY);
        ((StreamCodec) registration.codec()).encode(buf, payload);
        IPayloadContext context = new IPayloadContext() {
            @Override
            public Player player() { return receiver; }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable work) { return CompletableFuture.runAsync(work, side); }
        };
        side.execute(() -> {
            Object decoded = ((StreamCodec) registration.codec()).decode(buf);
            if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left unread bytes");
            buf.release();
            ((IPayloadHandler) registration.handler()).handle(decoded, context);
        });
    }
}
