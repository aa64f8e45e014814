/*
 * A ConfigView that answers every key with its defaultValue. DUMMY is an empty path map whose
 * result for a missing key is INSTANCE, so any lookup in it yields this view.
 */
package ixlelio.mcmod.trilevel_config.api;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;

import java.nio.file.Path;

public enum DefaultConfig implements ConfigView {
    INSTANCE;

    public static final Object2ObjectMap<Path, DefaultConfig> DUMMY = new Object2ObjectArrayMap<>(0);

    static {
        DUMMY.defaultReturnValue(INSTANCE);
    }

    @Override
    public <T> T get(ConfigKey<T> key) {
        return key.defaultValue();
    }
}
