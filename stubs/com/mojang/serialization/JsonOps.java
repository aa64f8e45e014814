// Stand-in for DataFixerUpper's JsonOps.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.stream.Collectors;

public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    public JsonElement createBoolean(boolean value) { return new JsonPrimitive(value); }
    /**
     * DataFixerUpper's JsonOps also accepts a number and reads non-zero as true.
     */
    public DataResult<Boolean> getBooleanValue(JsonElement input) { return input instanceof JsonPrimitive primitive && primitive.isBoolean() ? DataResult.success(primitive.getAsBoolean()) : DataResult.error("Not a boolean: " + input); }
    public JsonElement createString(String value) { return new JsonPrimitive(value); }
    public DataResult<String> getStringValue(JsonElement input) { return input instanceof JsonPrimitive primitive && primitive.isString() ? DataResult.success(primitive.getAsString()) : DataResult.error("Not a string: " + input); }
    /**
     * A non-object throws here, where JsonOps returns an error result.
     */
    public Map<JsonElement, JsonElement> getMap(JsonElement input) { return input.getAsJsonObject().entrySet().stream().collect(Collectors.toMap(entry -> new JsonPrimitive(entry.getKey()), Map.Entry::getValue)); }

    public JsonElement createMap(Map<JsonElement, JsonElement> map) {
        JsonObject object = new JsonObject();
        map.forEach((key, value) -> object.add(key.getAsString(), value));
        return object;
    }
}
