// Stand-in for DataFixerUpper's DataResult.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

/**
 * result is the bare value or null here; DataFixerUpper's result() returns an Optional.
 */
public record DataResult<R>(R result, String message) {
    public static <R> DataResult<R> success(R result) { return new DataResult<>(result, null); }
    public static <R> DataResult<R> error(String message) { return new DataResult<>(null, message); }
    public boolean isSuccess() { return message == null; }
    public boolean isError() { return message != null; }
    public Optional<DataResult<R>> error() { return isError() ? Optional.of(this) : Optional.empty(); }
    public <T> DataResult<T> map(Function<? super R, ? extends T> function) { return isError() ? error(message) : success(function.apply(result)); }

    public R getPartialOrThrow() {
        if (isError()) throw new IllegalStateException(message);
        return result;
    }
}
