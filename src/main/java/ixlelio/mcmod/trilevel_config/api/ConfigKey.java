/*
 * A typed setting: a name, a Codec that reads and writes its value, and a default value.
 */
package ixlelio.mcmod.trilevel_config.api;

import com.mojang.serialization.Codec;

public interface ConfigKey<T> {
    String name();

    Codec<T> codec();

    T defaultValue();
}
