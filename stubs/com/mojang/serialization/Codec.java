// Stand-in for DataFixerUpper's Codec.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

public record Codec<A>(BiFunction<DynamicOps<Object>, A, Object> encoder, BiFunction<DynamicOps<Object>, Object, DataResult<A>> decoder) {
    public static final Codec<Boolean> BOOL = new Codec<>(DynamicOps::createBoolean, DynamicOps::getBooleanValue);
    public static final Codec<String> STRING = new Codec<>(DynamicOps::createString, DynamicOps::getStringValue);

    public static <A> Codec<A> unit(A value) { return new Codec<>((ops, input) -> ops.createMap(Map.of()), (ops, input) -> DataResult.success(value)); }

    public static <K, V> Codec<Map<K, V>> dispatchedMap(Codec<K> keyCodec, Function<K, Codec<? extends V>> valueCodec) {
        return new Codec<>((ops, map) -> {
            Map<Object, Object> encoded = new HashMap<>();
            map.forEach((key, value) -> encoded.put(keyCodec.encoder.apply(ops, key), ((Codec<V>) valueCodec.apply(key)).encoder.apply(ops, value)));
            return ops.createMap(encoded);
        }, (ops, input) -> {
            Map<K, V> decoded = new HashMap<>();
            for (Map.Entry<Object, Object> entry : ops.getMap(input).entrySet()) {
                // A key that fails to decode throws here, where DataFixerUpper gives an error
                // result.
                K key = keyCodec.decoder.apply(ops, entry.getKey()).getPartialOrThrow();
                DataResult<? extends V> value = valueCodec.apply(key).decoder.apply(ops, entry.getValue());
                if (value.isError()) return DataResult.error(value.message());
                decoded.put(key, value.result());
            }
            return DataResult.success(decoded);
        });
    }

    public <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) { return new Codec<>((ops, input) -> encoder.apply(ops, from.apply(input)), (ops, input) -> decoder.apply(ops, input).map(to)); }
    /**
     * Always a success here; DataFixerUpper returns an encoder's errors as an error result.
     */
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return DataResult.success((T) encoder.apply((DynamicOps<Object>) ops, input)); }
    public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) { return decoder.apply((DynamicOps<Object>) ops, input).map(value -> Pair.of(value, input)); }
}
