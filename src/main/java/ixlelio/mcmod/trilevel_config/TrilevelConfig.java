/*
 * Fabric entrypoint for both sides: onInitialize logs ServerConfigs.CONFIG and onInitializeClient
 * logs ClientConfigs.CONFIG through LOGGER. LOGGER is public and named trilevel_config, so other
 * classes can log under the same name.
 */
package ixlelio.mcmod.trilevel_config;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ixlelio.mcmod.trilevel_config.api.ClientConfigs;
import ixlelio.mcmod.trilevel_config.api.ServerConfigs;

public class TrilevelConfig implements ModInitializer, ClientModInitializer {
    public static final Logger LOGGER = LogManager.getLogger("trilevel_config");

    @Override
    public void onInitialize() {
        LOGGER.info("Server config: {}", ServerConfigs.CONFIG);
    }

    @Override
    public void onInitializeClient() {
        LOGGER.info("Client config: {}", ClientConfigs.CONFIG);
    }
}
