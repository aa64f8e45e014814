// Stand-in for DataFixerUpper's DynamicOps.
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    T createBoolean(boolean value);
    DataResult<Boolean> getBooleanValue(T input);
    T createString(String value);
    DataResult<String> getStringValue(T input);
    T createMap(Map<T, T> map);
    /**
     * Returns a plain Map, unlike DataFixerUpper's DataResult.
     */
    Map<T, T> getMap(T input);
}
