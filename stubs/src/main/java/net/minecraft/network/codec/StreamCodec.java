// Stand-in for the host (Minecraft): net.minecraft.network.codec.StreamCodec, writes a value to a buffer and reads it back.
package net.minecraft.network.codec;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function6;
import com.mojang.datafixers.util.Function10;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

/** The decoder must read exactly what the encoder wrote, in the same order. */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, V value) {
                encoder.encode(buffer, value);
            }

            @Override
            public V decode(B buffer) {
                return decoder.decode(buffer);
            }
        };
    }

    default <O> StreamCodec<B, O> apply(CodecOperation<B, V, O> operation) {
        return operation.apply(this);
    }

    default <O> StreamCodec<B, O> map(Function<? super V, ? extends O> to, Function<? super O, ? extends V> from) {
        StreamCodec<B, V> self = this;
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, O value) {
                self.encode(buffer, from.apply(value));
            }

            @Override
            public O decode(B buffer) {
                return to.apply(self.decode(buffer));
            }
        };
    }

    /** Writes each field with its codec in order; reads them back in order and calls the factory. */
    @SuppressWarnings("unchecked")
    static <B, C, T1> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            Function<T1, C> factory) {
        return fields(List.of(codec1),
                List.of(getter1),
                v -> factory.apply((T1) v[0]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            BiFunction<T1, T2, C> factory) {
        return fields(List.of(codec1, codec2),
                List.of(getter1, getter2),
                v -> factory.apply((T1) v[0], (T2) v[1]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            Function3<T1, T2, T3, C> factory) {
        return fields(List.of(codec1, codec2, codec3),
                List.of(getter1, getter2, getter3),
                v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            Function4<T1, T2, T3, T4, C> factory) {
        return fields(List.of(codec1, codec2, codec3, codec4),
                List.of(getter1, getter2, getter3, getter4),
                v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            Function5<T1, T2, T3, T4, T5, C> factory) {
        return fields(List.of(codec1, codec2, codec3, codec4, codec5),
                List.of(getter1, getter2, getter3, getter4, getter5),
                v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5, T6> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            Function6<T1, T2, T3, T4, T5, T6, C> factory) {
        return fields(List.of(codec1, codec2, codec3, codec4, codec5, codec6),
                List.of(getter1, getter2, getter3, getter4, getter5, getter6),
                v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
    }

    @SuppressWarnings("unchecked")
    static <B, C, T1, T2, T3, T4, T5, T6, T7, T8, T9, T10> StreamCodec<B, C> composite(
            StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            StreamCodec<? super B, T2> codec2, Function<C, T2> getter2,
            StreamCodec<? super B, T3> codec3, Function<C, T3> getter3,
            StreamCodec<? super B, T4> codec4, Function<C, T4> getter4,
            StreamCodec<? super B, T5> codec5, Function<C, T5> getter5,
            StreamCodec<? super B, T6> codec6, Function<C, T6> getter6,
            StreamCodec<? super B, T7> codec7, Function<C, T7> getter7,
            StreamCodec<? super B, T8> codec8, Function<C, T8> getter8,
            StreamCodec<? super B, T9> codec9, Function<C, T9> getter9,
            StreamCodec<? super B, T10> codec10, Function<C, T10> getter10,
            Function10<T1, T2, T3, T4, T5, T6, T7, T8, T9, T10, C> factory) {
        return fields(List.of(codec1, codec2, codec3, codec4, codec5, codec6, codec7, codec8, codec9, codec10),
                List.of(getter1, getter2, getter3, getter4, getter5, getter6, getter7, getter8, getter9, getter10),
                v -> factory.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5], (T7) v[6],
                        (T8) v[7], (T9) v[8], (T10) v[9]));
    }

    /** The composites' shared body: the i-th codec writes what the i-th getter gives. */
    @SuppressWarnings("unchecked")
    private static <B, C> StreamCodec<B, C> fields(List<StreamCodec<? super B, ?>> codecs, List<Function<C, ?>> getters,
            Function<Object[], C> factory) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buffer, C value) {
                for (int i = 0; i < codecs.size(); i++) {
                    ((StreamCodec<? super B, Object>) codecs.get(i)).encode(buffer, getters.get(i).apply(value));
                }
            }

            @Override
            public C decode(B buffer) {
                Object[] values = new Object[codecs.size()];
                for (int i = 0; i < values.length; i++) values[i] = codecs.get(i).decode(buffer);
                return factory.apply(values);
            }
        };
    }

    /** Turns a codec of V into a codec of O (e.g. a list of V). */
    @FunctionalInterface
    interface CodecOperation<B, S, T> {
        StreamCodec<B, T> apply(StreamCodec<B, S> codec);
    }
}
