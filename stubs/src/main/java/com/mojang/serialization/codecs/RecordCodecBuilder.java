// Stand-in for the host (DataFixerUpper): com.mojang.serialization.codecs.RecordCodecBuilder, codecs for records built field by field.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function4;
import com.mojang.datafixers.util.Function14;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of a record O: how to get it from O (the getter) and how to encode it (a MapCodec).
 * mapCodec(i -> i.group(a.fieldOf("a").forGetter(O::a), ...).apply(i, O::new)) encodes every field
 * into one map, and decodes them in order before calling the constructor.
 */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        return mapCodec(builder).codec();
    }

    private static <O> RecordCodecBuilder<O, O> record(List<RecordCodecBuilder<O, ?>> fields,
            Function<Object[], O> constructor) {
        MapCodec<O> codec = new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> prefix) {
                for (RecordCodecBuilder<O, ?> field : fields) {
                    DataResult<Map<String, T>> r = field.encodeFrom(input, ops, prefix);
                    if (r.isError()) return r;
                }
                return DataResult.success(prefix);
            }

            @Override
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = fields.get(i).codec.decode(ops, input);
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                    values[i] = r.getOrThrow();
                }
                return DataResult.success(constructor.apply(values));
            }
        };
        return new RecordCodecBuilder<>(Function.identity(), codec);
    }

    private <T> DataResult<Map<String, T>> encodeFrom(O record, DynamicOps<T> ops, Map<String, T> prefix) {
        return codec.encode(getter.apply(record), ops, prefix);
    }

    /** Handed to the builder lambda; group(...) collects the fields. */
    public static final class Instance<O> {
        /** Marks a constructor as stable (no lifecycle here): returns it unchanged. */
        public <A> A stable(A value) {
            return value;
        }

        /**
         * This stub has group only for 1 to 4 fields and for 14; DFU's Instance has it for every
         * count from 1 to 16.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(List.of(f1));
        }

        public <F1, F2> P2<O, F1, F2> group(RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2) {
            return new P2<>(List.of(f1, f2));
        }

        public <F1, F2, F3> P3<O, F1, F2, F3> group(
                RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3) {
            return new P3<>(List.of(f1, f2, f3));
        }

        public <F1, F2, F3, F4> P4<O, F1, F2, F3, F4> group(
                RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4) {
            return new P4<>(List.of(f1, f2, f3, f4));
        }

        public <F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14>
                P14<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14> group(
                RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2,
                RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5,
                RecordCodecBuilder<O, F6> f6,
                RecordCodecBuilder<O, F7> f7,
                RecordCodecBuilder<O, F8> f8,
                RecordCodecBuilder<O, F9> f9,
                RecordCodecBuilder<O, F10> f10,
                RecordCodecBuilder<O, F11> f11,
                RecordCodecBuilder<O, F12> f12,
                RecordCodecBuilder<O, F13> f13,
                RecordCodecBuilder<O, F14> f14) {
            return new P14<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8, f9, f10, f11, f12, f13, f14));
        }
    }

    public static final class P1<O, F1> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P1(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<? super F1, ? extends O> function) {
            return record(fields, v -> function.apply((F1) v[0]));
        }
    }

    public static final class P2<O, F1, F2> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P2(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                BiFunction<? super F1, ? super F2, ? extends O> function) {
            return record(fields, v -> function.apply((F1) v[0], (F2) v[1]));
        }
    }

    public static final class P3<O, F1, F2, F3> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P3(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function3<? super F1, ? super F2, ? super F3, ? extends O> function) {
            return record(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2]));
        }
    }

    public static final class P4<O, F1, F2, F3, F4> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P4(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function4<? super F1, ? super F2, ? super F3, ? super F4, ? extends O> function) {
            return record(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3]));
        }
    }

    public static final class P14<O, F1, F2, F3, F4, F5, F6, F7, F8, F9, F10, F11, F12, F13, F14> {
        private final List<RecordCodecBuilder<O, ?>> fields;

        private P14(List<RecordCodecBuilder<O, ?>> fields) {
            this.fields = fields;
        }

        @SuppressWarnings("unchecked")
        public RecordCodecBuilder<O, O> apply(Instance<O> instance,
                Function14<? super F1, ? super F2, ? super F3, ? super F4, ? super F5, ? super F6, ? super F7,
                        ? super F8, ? super F9, ? super F10, ? super F11, ? super F12, ? super F13, ? super F14,
                        ? extends O> function) {
            return record(fields, v -> function.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4],
                    (F6) v[5], (F7) v[6], (F8) v[7], (F9) v[8], (F10) v[9], (F11) v[10], (F12) v[11], (F13) v[12],
                    (F14) v[13]));
        }
    }
}
