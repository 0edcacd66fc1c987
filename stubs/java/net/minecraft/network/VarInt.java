// Stand-in for Minecraft's VarInt: ints in 7-bit groups, low group first, high bit = more follow.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarInt {
    private static final int MAX_BYTES = 5;

    private VarInt() {}

    public static int getByteSize(int value) {
        for (int i = 1; i < MAX_BYTES; i++) {
            if ((value & (-1 << (i * 7))) == 0) return i;
        }
        return MAX_BYTES;
    }

    public static ByteBuf write(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }

    public static int read(ByteBuf buf) {
        int value = 0;
        for (int i = 0; i < MAX_BYTES; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0) return value;
        }
        // Throws IllegalStateException here, where Minecraft throws a plain RuntimeException.
        throw new IllegalStateException("VarInt too big");
    }
}
