// Stand-in for Minecraft's ByteBufCodecs: the basic stream codecs over a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;

/** Decoding errors (bad lengths, oversized lists) throw {@link IllegalStateException}. */
public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    private ByteBufCodecs() {}

    /** A VarInt byte length, then the UTF-8 bytes; at most {@code maxLength} chars. */
    public static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, s) -> {
            if (s.length() > maxLength) {
                throw new IllegalArgumentException("String too long (" + s.length() + " > " + maxLength + ")");
            }
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            VarInt.write(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int bytes = VarInt.read(buf);
            // A Java char takes at most 3 UTF-8 bytes.
            if (bytes < 0 || (long) bytes > (long) maxLength * 3) {
                throw new IllegalStateException("Bad string byte length " + bytes + " (max " + maxLength + " chars)");
            }
            if (bytes > buf.readableBytes()) {
                throw new IllegalStateException("String length " + bytes + " past the end of the buffer");
            }
            String s = buf.readCharSequence(bytes, StandardCharsets.UTF_8).toString();
            if (s.length() > maxLength) {
                throw new IllegalStateException("String too long (" + s.length() + " > " + maxLength + ")");
            }
            return s;
        });
    }

    /** A value written as its VarInt id. */
    public static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
        return StreamCodec.of((buf, v) -> VarInt.write(buf, toId.applyAsInt(v)), buf -> byId.apply(VarInt.read(buf)));
    }

    /** A VarInt count, then each element; a count above {@code maxSize} is an error both ways. */
    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, list) -> {
            if (list.size() > maxSize) {
                throw new IllegalArgumentException("List too long (" + list.size() + " > " + maxSize + ")");
            }
            VarInt.write(buf, list.size());
            for (V v : list) {
                codec.encode(buf, v);
            }
        }, buf -> {
            int count = VarInt.read(buf);
            if (count < 0 || count > maxSize) {
                throw new IllegalStateException("Bad list size " + count + " (max " + maxSize + ")");
            }
            List<V> list = new ArrayList<>(Math.min(count, 65536));
            for (int i = 0; i < count; i++) {
                list.add(codec.decode(buf));
            }
            return list;
        });
    }
}
