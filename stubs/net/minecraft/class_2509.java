// Stand-in for the game's NbtOps (scalars).
package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;

public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    public class_2520 createBoolean(boolean value) { return new class_2520((byte) (value ? 1 : 0)); }
    public DataResult<Boolean> getBooleanValue(class_2520 input) { return input.value() instanceof Number number ? DataResult.success(number.byteValue() != 0) : DataResult.error("Not a boolean: " + input); }
    public class_2520 createString(String value) { return new class_2520(value); }
    public DataResult<String> getStringValue(class_2520 input) { return input.value() instanceof String string ? DataResult.success(string) : DataResult.error("Not a string: " + input); }
    /**
     * Compound tags are unsupported and throw here, whereas the game's NbtOps builds and reads
     * compounds.
     */
    public class_2520 createMap(Map<class_2520, class_2520> map) { throw new UnsupportedOperationException("compound tags"); }
    public Map<class_2520, class_2520> getMap(class_2520 input) { throw new UnsupportedOperationException("compound tags"); }
}
