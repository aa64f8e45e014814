/*
 * Chooses, on the client, which directory a Config for a subpath lives in, and ties that choice to
 * connection events. getOrCreate prefers a locally running server's configs, then a per-server
 * folder set when joining a remote server, then the global config. The static block sets
 * currentConfigDir on join and clears it on disconnect, saves every cached config on disconnect,
 * and registers the trilevel_config client command tree, which resolves configs through
 * getOrCreate.
 */
package ixlelio.mcmod.trilevel_config.api;

import com.google.common.collect.Iterables;

import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_310;
import net.minecraft.class_642;

@Environment(EnvType.CLIENT)
public class ClientConfigs {
    public static final Path CONFIG;
    public static Path currentConfigDir;

    public static Config getOrCreate(Path subpath) {
        // A non-null result is handed to ServerConfigs.getOrCreate as a MinecraftServer, so
        // configs then come from that server's config folder.
        class_1132 server = class_310.method_1551().method_1576();
        if (server != null) {
            return ServerConfigs.getOrCreate(subpath, server);
        } else if (currentConfigDir != null) {
            return Config.getOrCreate(subpath, currentConfigDir);
        } else {
            return Config.getOrCreateGlobal(subpath);
        }
    }

    static {
        // Same path as ServerConfigs.CONFIG; registering COMMAND again only replaces the same name
        // in the shared key map.
        CONFIG = Path.of("trilevel_config", "server.json");
        Config.register(CONFIG, Config.COMMAND);
        // Declares that the Config.ID phase runs before the default phase of INIT.
        ClientPlayConnectionEvents.INIT.addPhaseOrdering(Config.ID, Event.DEFAULT_PHASE);
        ClientPlayConnectionEvents.INIT.register((handler, client) -> {
            class_642 serverInfo = handler.method_45734();
            if (serverInfo == null) return;// 单人世界
            String address = serverInfo.field_3761;
            // Colons become dots, so host:port gives the folder client_configs/host.port under the
            // Fabric config directory.
            currentConfigDir = FabricLoader.getInstance().getConfigDir().resolve("client_configs").resolve(address.replace(":", "."));
        });
        ClientPlayConnectionEvents.DISCONNECT.addPhaseOrdering(Event.DEFAULT_PHASE, Config.ID);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // Saves before clearing so edits made during the session reach disk; GLOBALS stays
            // cached across connections, CURRENTS does not.
            for (Config config : Iterables.concat(Config.CURRENTS.values(),Config.GLOBALS.values())) {
                config.save();
            }
            Config.CURRENTS.clear();
            currentConfigDir = null;
        });
        // Client sources send feedback and errors through their own methods, and every config
        // lookup goes through getOrCreate above.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> Config.register(dispatcher, CONFIG, ClientCommandManager::literal, ClientCommandManager::argument, (subpath, source) -> getOrCreate(subpath), FabricClientCommandSource::sendFeedback, FabricClientCommandSource::sendError));
    }
}
