// Stand-in for Minecraft's FriendlyByteBuf: a heap buffer with the game's VarInt and id helpers.
package net.minecraft.network;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
    /**
     * Owns a fresh 256-byte heap buffer, whereas Minecraft's FriendlyByteBuf wraps a ByteBuf
     * passed to its constructor.
     */
    public FriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }

    public int readVarInt() {
        return VarInt.read(this);
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        ResourceLocation.STREAM_CODEC.encode(this, id);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.STREAM_CODEC.decode(this);
    }
}
