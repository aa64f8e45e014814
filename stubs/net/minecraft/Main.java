// Stand-in for the game and Fabric Loader (the start): server GAMEDIR | client GAMEDIR HOST:PORT | singleplayer GAMEDIR.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public class Main {
    public static void main(String[] args) throws Exception {
        boolean client = !args[0].equals("server"), integrated = args[0].equals("singleplayer");
        FabricLoader.gameDir = Path.of(args[1]);
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) mods.add(JsonParser.parseReader(new InputStreamReader(url.openStream())).getAsJsonObject().getAsJsonObject("entrypoints"));
        // Only main and client entrypoints run; Fabric Loader also runs server entrypoints on a
        // dedicated server.
        for (String kind : client ? List.of("main", "client") : List.of("main")) for (JsonObject entrypoints : mods) {
            for (JsonElement name : entrypoints.has(kind) ? entrypoints.getAsJsonArray(kind) : new JsonArray()) {
                Object entrypoint = Class.forName(name.getAsString(), true, Main.class.getClassLoader()).getConstructor().newInstance();
                if (entrypoint instanceof ModInitializer main && kind.equals("main")) main.onInitialize();
                else ((ClientModInitializer) entrypoint).onInitializeClient();
            }
        }

        Path world = FabricLoader.gameDir.resolve("world");
        MinecraftServer server = integrated ? new class_1132(world) : client ? null : new MinecraftServer(world);
        CommandDispatcher<class_2168> serverCommands = new CommandDispatcher<>();
        CommandDispatcher<FabricClientCommandSource> clientCommands = new CommandDispatcher<>();
        class_634 connection = new class_634(client && !integrated ? new class_642(args[2]) : null);
        if (server != null) {
            CommandRegistrationCallback.EVENT.invoker().register(serverCommands, null, null);
            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
        }
        if (client) {
            class_310.instance = new class_310((class_1132) server);
            ClientCommandRegistrationCallback.EVENT.invoker().register(clientCommands, null);
            ClientPlayConnectionEvents.INIT.invoker().onPlayInit(connection, class_310.instance);
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            try {
                if (line.equals("save") && server != null) ServerLifecycleEvents.AFTER_SAVE.invoker().onAfterSave(server, false, false);
                else if (client) run(clientCommands, new FabricClientCommandSource(), line);
                else run(serverCommands, new class_2168(server), line);
            } catch (RuntimeException e) {
                System.out.println("[error] " + e.getMessage());
            }
        }
        if (client) ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, class_310.instance);
        if (server == null) return;
        ServerLifecycleEvents.AFTER_SAVE.invoker().onAfterSave(server, true, true);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    private static <S> void run(CommandDispatcher<S> commands, S source, String line) {
        if (line.startsWith("? /")) System.out.println(String.join(" ", commands.getCompletions(line.substring(3), source)));
        else if (line.startsWith("/")) commands.execute(line.substring(1), source);
    }
}
