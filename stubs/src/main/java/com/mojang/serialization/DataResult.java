// Stand-in for the host (DataFixerUpper): com.mojang.serialization.DataResult, a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Carries no partial result and no lifecycle, both of which DFU's DataResult has; an error here
 * never holds a value.
 */
public final class DataResult<R> {
    private final R value;
    private final Supplier<String> error;

    private DataResult(R value, Supplier<String> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, message);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    /** The value; empty on error (and when the successful value is null). */
    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<String> errorMessage() {
        return isError() ? Optional.of(error.get()) : Optional.empty();
    }

    public R getOrThrow() {
        if (isError()) throw new IllegalStateException(error.get());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return isSuccess() ? success(function.apply(value)) : error(error);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        return isSuccess() ? function.apply(value) : error(error);
    }

    @Override
    public String toString() {
        return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error.get() + "]";
    }
}
