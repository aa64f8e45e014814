/*
 * At init it registers the two keys with their file, then on each SERVER_STARTING it gets or
 * creates that file's server-level Config and prints both values. The tests look for the printed
 * "example: greeting=" line. Main runs every onInitialize before it fires SERVER_STARTING, so the
 * keys are registered before the first read.
 */
package ixlelio.mcmod.trilevel_config.example;

import com.mojang.serialization.Codec;

import java.nio.file.Path;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import ixlelio.mcmod.trilevel_config.api.Config;
import ixlelio.mcmod.trilevel_config.api.ConfigKey;
import ixlelio.mcmod.trilevel_config.api.ServerConfigs;
import ixlelio.mcmod.trilevel_config.api.SimpleConfigKey;

// The library's example: two settings in example/settings.json, read when a server starts.
public class ExampleMod implements ModInitializer {
    public static final Path SETTINGS = Path.of("example", "settings.json");
    /**
     * hello is what the tests expect from the default level, and from all once no level holds a
     * value.
     */
    public static final ConfigKey<String> GREETING = new SimpleConfigKey<>("greeting", Codec.STRING, "hello");
    public static final ConfigKey<Boolean> ENABLED = new SimpleConfigKey<>("enabled", Codec.BOOL, true);

    @Override
    public void onInitialize() {
        // The path is relative; the tests find it under config/ for global and under world/config/
        // for current.
        Config.register(SETTINGS, GREETING, ENABLED);
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            Config settings = ServerConfigs.getOrCreate(SETTINGS);
            System.out.println("example: greeting=" + settings.get(GREETING) + " enabled=" + settings.get(ENABLED));
        });
    }
}
