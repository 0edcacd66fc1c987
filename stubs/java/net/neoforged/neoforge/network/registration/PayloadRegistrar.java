// Stand-in for NeoForge's PayloadRegistrar: records each payload's codec and handler per direction.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    /** What was registered for one payload id. */
    public record Registration(String version, boolean toServer, boolean optional,
                               StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<ResourceLocation, Registration> REGISTERED = new HashMap<>();

    /**
     * Only recorded; nothing here compares it with the other side's version as NeoForge's
     * negotiation does.
     */
    private final String version;
    private boolean optional;

    public PayloadRegistrar(String version) { this.version = version; }

    public static Registration get(ResourceLocation id) { return REGISTERED.get(id); }

    /**
     * Sets the flag on this registrar itself, so every later registration through it is optional;
     * NeoForge returns a changed copy instead.
     */
    public PayloadRegistrar optional() {
        optional = true;
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Registration(version, true, optional, codec, handler));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, new Registration(version, false, optional, codec, handler));
    }

    private PayloadRegistrar add(CustomPacketPayload.Type<?> type, Registration registration) {
        if (REGISTERED.putIfAbsent(type.id(), registration) != null) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered");
        }
        return this;
    }
}
