/*
 * A plain record ConfigKey whose components supply name, codec and defaultValue directly.
 */
package ixlelio.mcmod.trilevel_config.api;

import com.mojang.serialization.Codec;

public record SimpleConfigKey<T>(String name, Codec<T> codec, T defaultValue) implements ConfigKey<T> {
}
