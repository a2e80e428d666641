// Stand-in for the host (DataFixerUpper): com.mojang.serialization.Codec, a two-way mapping between a value and a data format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

/** Implement encodeStart and parse; everything else is built from them. */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<Boolean> BOOL = primitive("boolean", DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    Codec<Integer> INT = primitive("int", DynamicOps::createInt,
            (ops, t) -> ops.getNumberValue(t).map(Number::intValue));
    Codec<Float> FLOAT = primitive("float", DynamicOps::createFloat,
            (ops, t) -> ops.getNumberValue(t).map(Number::floatValue));
    Codec<Double> DOUBLE = primitive("double", DynamicOps::createDouble,
            (ops, t) -> ops.getNumberValue(t).map(Number::doubleValue));
    Codec<String> STRING = primitive("string", DynamicOps::createString, DynamicOps::getStringValue);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return comapFlatMap(a -> DataResult.success(to.apply(a)), from);
    }

    /** Like xmap, but decoding may fail (e.g. a list of the wrong length). */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
            Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }
        };
    }

    /** Encodes as a list; decodes to an unmodifiable list, failing on the first bad element. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = self.parse(ops, t);
                        // Stops at the first bad element with no partial result, whereas DFU's
                        // list codec keeps going, joins the errors and returns the good elements
                        // as a partial result.
                        if (r.isError()) return DataResult.error(() -> r.errorMessage().get());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableList(out));
                });
            }
        };
    }

    /**
     * A value of one of several kinds, written as a map: this codec writes the kind under typeKey,
     * the kind's MapCodec (from codec) writes the other fields beside it.
     */
    @SuppressWarnings("unchecked")
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type,
            Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E input) {
                A kind = type.apply(input);
                return self.encodeStart(ops, kind).flatMap(typeValue -> {
                    Map<String, T> map = new LinkedHashMap<>();
                    map.put(typeKey, typeValue);
                    return ((MapCodec<E>) codec.apply(kind)).encode(input, ops, map).map(ops::createMap);
                });
            }

            @Override
            public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    T typeValue = map.get(typeKey);
                    if (typeValue == null) return DataResult.error(() -> "No key " + typeKey);
                    return self.parse(ops, typeValue).flatMap(kind -> codec.apply(kind).decode(ops, map).map(e -> (E) e));
                });
            }
        };
    }

    /** This value under one key of a map. A missing key is an error when decoding. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (input == null) return DataResult.error(() -> "Missing value for field " + name);
                return self.encodeStart(ops, input).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name);
                return self.parse(ops, value);
            }
        };
    }

    /** Like fieldOf, but a missing key decodes to the default, and the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                if (Objects.equals(input, defaultValue)) return DataResult.success(prefix);
                return self.encodeStart(ops, input).map(t -> {
                    prefix.put(name, t);
                    return prefix;
                });
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                return value == null ? DataResult.success(defaultValue) : self.parse(ops, value);
            }
        };
    }

    /** Always decodes to a fresh value from the supplier; encodes as an empty map. */
    static <A> Codec<A> unit(Supplier<A> value) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success(ops.createMap(Map.of()));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                // Succeeds on any input in this stub; DFU builds unit through MapCodec.codec, so
                // there an input that is not a map is an error.
                return DataResult.success(value.get());
            }
        };
    }

    /** A map with any keys; the key codec must encode to strings. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                Map<String, T> out = new LinkedHashMap<>();
                for (Map.Entry<K, V> e : input.entrySet()) {
                    DataResult<String> key = keyCodec.encodeStart(ops, e.getKey()).flatMap(ops::getStringValue);
                    if (key.isError()) return DataResult.error(() -> "Bad map key: " + key.errorMessage().get());
                    DataResult<T> value = valueCodec.encodeStart(ops, e.getValue());
                    if (value.isError()) return DataResult.error(() -> value.errorMessage().get());
                    out.put(key.getOrThrow(), value.getOrThrow());
                }
                return DataResult.success(ops.createMap(out));
            }

            @Override
            public <T> DataResult<Map<K, V>> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(entries -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    for (Map.Entry<String, T> e : entries.entrySet()) {
                        DataResult<K> key = keyCodec.parse(ops, ops.createString(e.getKey()));
                        if (key.isError()) return DataResult.error(() -> "Bad map key: " + key.errorMessage().get());
                        DataResult<V> value = valueCodec.parse(ops, e.getValue());
                        // Fails on the first bad entry with no partial result, whereas DFU's map
                        // codec returns the good entries as a partial result beside the error.
                        if (value.isError()) return DataResult.error(() -> value.errorMessage().get());
                        out.put(key.getOrThrow(), value.getOrThrow());
                    }
                    return DataResult.success(Collections.unmodifiableMap(out));
                });
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <A> Codec<A> primitive(String name, BiFunction<DynamicOps<Object>, A, Object> writer,
            BiFunction<DynamicOps<Object>, Object, DataResult<A>> reader) {
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                if (input == null) return DataResult.error(() -> "Null " + name);
                return DataResult.success((T) writer.apply((DynamicOps<Object>) ops, input));
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return reader.apply((DynamicOps<Object>) ops, input);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
