// Stand-in for Minecraft's VarLong: longs in 7-bit groups, low group first, high bit = more follow.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public final class VarLong {
    private static final int MAX_BYTES = 10;

    private VarLong() {}

    public static int getByteSize(long value) {
        for (int i = 1; i < MAX_BYTES; i++) {
            if ((value & (-1L << (i * 7))) == 0) return i;
        }
        return MAX_BYTES;
    }

    public static ByteBuf write(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }

    public static long read(ByteBuf buf) {
        long value = 0;
        for (int i = 0; i < MAX_BYTES; i++) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (i * 7);
            if ((b & 0x80) == 0) return value;
        }
        // Throws IllegalStateException here, where Minecraft throws a plain RuntimeException.
        throw new IllegalStateException("VarLong too big");
    }
}
