/*
 * Places per-world configs in a config folder inside the server's directory and ties them to the
 * server lifecycle. On start it records that folder in currentConfigDir so getOrCreate(subpath)
 * works without a server reference; on stop it drops the current configs and the folder. After
 * each server save every cached current and global config is saved, and the trilevel_config
 * command tree is registered for server command sources.
 */
package ixlelio.mcmod.trilevel_config.api;

import com.google.common.base.Suppliers;
import com.google.common.collect.Iterables;

import java.nio.file.Path;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

public class ServerConfigs {
    public static final Path CONFIG;
    public static Path currentConfigDir;

    public static Config getOrCreate(Path subpath, MinecraftServer server) {
        return Config.getOrCreate(subpath, server.method_27050(class_5218.field_24188).resolve("config"));
    }

    public static Config getOrCreate(Path subpath) {
        // currentConfigDir is null before SERVER_STARTING and after SERVER_STOPPED.
        return Config.getOrCreate(subpath, currentConfigDir);
    }

    static {
        CONFIG = Path.of("trilevel_config", "server.json");
        Config.register(CONFIG, Config.COMMAND);
        // Config.ID runs before the default phase, so the folder is set before default-phase
        // starting listeners.
        ServerLifecycleEvents.SERVER_STARTING.addPhaseOrdering(Config.ID, Event.DEFAULT_PHASE);
        ServerLifecycleEvents.SERVER_STARTING.register(Config.ID,server -> currentConfigDir=server.method_27050(class_5218.field_24188).resolve("config"));
        ServerLifecycleEvents.SERVER_STOPPED.addPhaseOrdering(Event.DEFAULT_PHASE,Config.ID);
        ServerLifecycleEvents.SERVER_STOPPED.register(Config.ID, server -> {
            // Drops current configs without saving them; files are written only in the AFTER_SAVE
            // listener below.
            Config.CURRENTS.clear();
            currentConfigDir=null;
        });
        // Config.ID is ordered after the default phase, so saving runs after default-phase
        // listeners.
        ServerLifecycleEvents.AFTER_SAVE.addPhaseOrdering(Event.DEFAULT_PHASE,Config.ID);
        ServerLifecycleEvents.AFTER_SAVE.register(Config.ID, (server, flush, force) -> {
            for (Config config : Iterables.concat(Config.CURRENTS.values(), Config.GLOBALS.values())) {
                config.save();
            }
        });
        // Mapping each source to its server lets every command resolve configs for the server
        // running it; feedback is also sent to operators.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> Config.register(dispatcher, CONFIG, class_2170::method_9247, class_2170::method_9244, (subpath,source)->getOrCreate(subpath,source.method_9211()), (source,text)->source.method_9226(Suppliers.ofInstance(text), true), class_2168::method_9213));
    }
}
