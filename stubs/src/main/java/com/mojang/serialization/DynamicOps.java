// Stand-in for the host (DataFixerUpper): com.mojang.serialization.DynamicOps, how codecs build and read one data format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/** A data format (NBT, JSON) as codecs see it: numbers, booleans, strings, lists and string-keyed maps. */
public interface DynamicOps<T> {
    T empty();

    /** A number of the Java type given (Integer, Long, Float, Double, Byte, Short). */
    T createNumeric(Number number);

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createFloat(float value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    T createBoolean(boolean value);

    T createString(String value);

    T createList(Stream<T> elements);

    /** A map keeping the order of the given entries. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map, in order. */
    DataResult<Map<String, T>> getMap(T input);

    /** Rewrites a value of this format into another format (a value of the same format is taken as it is). */
    @SuppressWarnings("unchecked")
    default <U> U convertTo(DynamicOps<U> out, T input) {
        if (out == this) return (U) input;
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> entries = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> entries.put(k, convertTo(out, v)));
            return out.createMap(entries);
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            List<U> elements = new ArrayList<>();
            list.getOrThrow().forEach(e -> elements.add(convertTo(out, e)));
            return out.createList(elements.stream());
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) return out.createNumeric(number.getOrThrow());
        DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.isSuccess()) return out.createBoolean(bool.getOrThrow());
        return out.empty();
    }
}
