/*
 * Holds one level of a layered key-value config stored as a JSON file, and builds the command tree
 * that edits it. Each Config reads its own values map and defers to back, so a current config
 * falls back to the global one of the same subpath, which falls back to DefaultConfig.INSTANCE.
 * Keys are registered per subpath in REGISTRY before use, and GLOBALS and CURRENTS cache one
 * Config per subpath. Changes mark an instance modified, and save writes or deletes its file only
 * then.
 */
package ixlelio.mcmod.trilevel_config.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.mojang.brigadier.Command;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import it.unimi.dsi.fastutil.objects.Object2ObjectArrayMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2172;
import net.minecraft.class_2212;
import net.minecraft.class_2509;
import net.minecraft.class_2520;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ixlelio.mcmod.trilevel_config.TrilevelConfig;

/**
 <p>暂时不是线程安全的
 */
public class Config implements ConfigView {
    /**
     * Default return value of every key map built here, so an unregistered name resolves to this
     * key instead of null.
     */
    public static final ConfigKey<Void> NULL = new SimpleConfigKey<>("", Codec.unit((Void) null), null);
    /**
     * Also used as the event phase in ClientConfigs and ServerConfigs.
     */
    public static final class_2960 ID = class_2960.method_60655("trilevel_config", "config");
    /**
     * Read by the command root's requirement; it defaults to true, so the commands are usable
     * until a config sets it to false.
     */
    public static final ConfigKey<Boolean> COMMAND = new SimpleConfigKey<>("command", Codec.BOOL, true);
    /**
     * Maps a subpath to its key names; a missing subpath yields the shared empty map set up in the
     * static block below.
     */
    public static final Object2ObjectMap<Path, Object2ObjectMap<String, ConfigKey<?>>> REGISTRY = new Object2ObjectOpenHashMap<>();
    /**
     * One config per subpath in the Fabric config directory, backed by the defaults and never
     * cleared here.
     */
    public static final Object2ObjectMap<Path, Config> GLOBALS = new Object2ObjectOpenHashMap<>();
    /**
     * Per-world or per-server configs backed by the matching global; ClientConfigs and
     * ServerConfigs clear this map when a session ends.
     */
    public static final Object2ObjectMap<Path, Config> CURRENTS = new Object2ObjectOpenHashMap<>();

    /**
     * The cache is keyed by subpath alone, so configDir only matters on first creation; a later
     * call with another directory gets the cached instance until CURRENTS is cleared. Creating a
     * current also creates its global, which the global commands then find in GLOBALS.
     */
    public static Config getOrCreate(Path subpath, Path configDir) {
        Config current = CURRENTS.get(subpath);
        if (current == null) {
            current = new Config(configDir, subpath, getOrCreateGlobal(subpath));
            CURRENTS.put(subpath, current);
        }
        return current;
    }

    public static Object2ObjectMap<String, ConfigKey<?>> register(Path subpath, Iterable<ConfigKey<?>> keys) {
        // containsKey is checked instead of calling get, because get on a missing subpath returns
        // the shared empty default map, which must not be filled. A key whose name is already
        // present replaces the old one.
        Object2ObjectMap<String, ConfigKey<?>> keyMap = REGISTRY.containsKey(subpath) ? REGISTRY.get(subpath) : new Object2ObjectOpenHashMap<>();
        keyMap.defaultReturnValue(Config.NULL);
        for (ConfigKey<?> key : keys) {
            keyMap.put(key.name(), key);
        }
        REGISTRY.put(subpath, keyMap);
        return keyMap;
    }

    /**
     * Varargs form of the method above, used for single keys such as COMMAND.
     */
    public static Object2ObjectMap<String, ConfigKey<?>> register(Path subpath, ConfigKey<?>... keys) {
        return register(subpath, Arrays.asList(keys));
    }

    /**
     * Any Throwable from the command, including the IllegalArgumentException from file(), is
     * logged and shown to the source as its toString text; the command then returns 0 instead of
     * propagating.
     */
    private static <S> Command<S> catching(BiConsumer<S, class_2561> sendError, Command<S> original) {
        return context -> {
            try {
                return original.run(context);
            } catch (Throwable e) {
                TrilevelConfig.LOGGER.throwing(e);
                sendError.accept(context.getSource(), class_2561.method_43470(e.toString()));
                return 0;
            }
        };
    }

    /**
     * Reads the already parsed subpath argument; an unregistered subpath hits the empty default
     * map and gives no suggestions.
     */
    private static CompletableFuture<Suggestions> suggestKeys(CommandContext<?> context, SuggestionsBuilder builder) {
        return class_2172.method_9264(REGISTRY.get(Path.of(StringArgumentType.getString(context, "subpath"))).values().stream().map(ConfigKey::name).map(StringArgumentType::escapeIfRequired), builder);
    }

    public static Config getOrCreateGlobal(Path subpath) {
        Config global = GLOBALS.get(subpath);
        if (global == null) {
            // Globals defer to DefaultConfig.INSTANCE, the end of the lookup chain.
            global = new Config(FabricLoader.getInstance().getConfigDir(), subpath, DefaultConfig.INSTANCE);
            GLOBALS.put(subpath, global);
        }
        return global;
    }

    /**
     * Suggests only subpaths that have been registered, escaped so paths with separators stay one
     * string argument.
     */
    private static <S> ArgumentBuilder<S, ?> gettingConfig(BiFunction<String, ArgumentType<?>, RequiredArgumentBuilder<S, ?>> newArgument) {
        return newArgument.apply("subpath", StringArgumentType.string()).suggests((context, builder) -> class_2172.method_9264(REGISTRY.keySet().stream().map(Path::toString).map(StringArgumentType::escapeIfRequired), builder));
    }

    /**
     * Builds "<literal> <subpath> get|set|load" over one cache map. get shows only the value
     * stored at this level, so an unset key prints null here even when a fallback has one. set
     * with just a key removes the entry so lower levels show through, and set with a value decodes
     * the given tag.
     */
    private static <S> ArgumentBuilder<S, ?> accessing(String literal, Map<? super Path, ? extends Config> map, Function<String, LiteralArgumentBuilder<S>> newLiteral, BiFunction<String, ArgumentType<?>, RequiredArgumentBuilder<S, ?>> newArgument, BiFunction<Path, S, Config> getOrCreateConfig, BiConsumer<S, class_2561> sendFeedback, BiConsumer<S, class_2561> sendError) {
        return newLiteral.apply(literal).then(gettingValue(map, (config, key) -> config.values.get(key), newLiteral, newArgument, getOrCreateConfig, sendFeedback, sendError).then(newLiteral.apply("set").then(newArgument.apply("key", StringArgumentType.string()).suggests(Config::suggestKeys).executes(catching(sendError, context -> {
            Path subpath = Path.of(StringArgumentType.getString(context, "subpath"));
            // Relies on getOrCreateConfig having put subpath into map, since the config is then
            // read back from map.
            if (!map.containsKey(subpath)) {
                getOrCreateConfig.apply(subpath, context.getSource());
            }
            Config config = map.get(subpath);
            String key = StringArgumentType.getString(context, "key");
            // An unknown name resolves to NULL, so removing it changes nothing yet still reports
            // success.
            config.set(REGISTRY.get(subpath).get(key), null);
            class_5250 feedback = class_2561
                    .method_43473()
                    .method_27693(StringArgumentType.escapeIfRequired(subpath.toString()))
                    .method_10852(class_2561.method_43470("-=").method_27692(class_124.field_1080))
                    .method_27693(key)
                    .method_10852(class_2561.method_43470(";").method_27692(class_124.field_1080))
                    ;
            sendFeedback.accept(context.getSource(), feedback);
            return 1;
        })).then(newArgument.apply("value", class_2212.method_9389()).executes(catching(sendError, context -> {
            Path subpath = Path.of(StringArgumentType.getString(context, "subpath"));
            if (!map.containsKey(subpath)) {
                getOrCreateConfig.apply(subpath, context.getSource());
            }
            Config config = map.get(subpath);
            String key = StringArgumentType.getString(context, "key");
            ConfigKey<Object> configKey = (ConfigKey<Object>) REGISTRY.get(subpath).get(key);
            class_2520 nbtValue = class_2212.method_9390(context, "value");
            // The tag is decoded with the key's own codec; for a Codec.BOOL key, a tag that does
            // not decode as a boolean ends in the error branch below.
            DataResult<Pair<Object, class_2520>> result = configKey.codec().decode(class_2509.field_11560, nbtValue);
            if (result.isError()) {
                sendError.accept(context.getSource(), class_2561.method_43470("%s[%s]无法反序列化%s: %s".formatted(StringArgumentType.escapeIfRequired(subpath.toString()), key, nbtValue, result.error().orElseThrow().message())));
                return 0;
            }
            // Only a successful result reaches here, so the partial value is the full decoded
            // value.
            Object value = result.getPartialOrThrow().getFirst();
            config.set(configKey, value);
            class_5250 feedback = class_2561
                    .method_43473()
                    .method_27693(StringArgumentType.escapeIfRequired(subpath.toString()))
                    .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1080))
                    .method_27693(key)
                    .method_10852(class_2561.method_43470("]=").method_27692(class_124.field_1080))
                    .method_27693(value.toString())
                    .method_10852(class_2561.method_43470(";").method_27692(class_124.field_1080))
                    ;
            sendFeedback.accept(context.getSource(), feedback);
            return 1;
        })))))
                .then(newLiteral.apply("load").executes(catching(sendError, context -> {
                    Path subpath = Path.of(StringArgumentType.getString(context, "subpath"));
                    // A new Config reads its file in the constructor, so creating it already
                    // counts as the load.
                    if (!map.containsKey(subpath)) {
                        getOrCreateConfig.apply(subpath, context.getSource());
                    } else {
                        map.get(subpath).load();
                    }
                    sendFeedback.accept(context.getSource(), class_2561.method_43470("（重新）加载了%s".formatted(StringArgumentType.escapeIfRequired(subpath.toString()))));
                    return 1;
                })))
                );
    }

    /**
     * Shared by all four branches; getValue decides whether the shown value is this level's raw
     * entry or the value resolved through fallbacks.
     */
    private static <C extends ConfigView, S> ArgumentBuilder<S, ?> gettingValue(Map<? super Path, ? extends C> map, BiFunction<? super C, ? super ConfigKey<?>, ?> getValue, Function<String, LiteralArgumentBuilder<S>> newLiteral, BiFunction<String, ArgumentType<?>, RequiredArgumentBuilder<S, ?>> newArgument, BiFunction<Path, S, Config> getOrCreateConfig, BiConsumer<S, class_2561> sendFeedback, BiConsumer<S, class_2561> sendError) {
        return gettingConfig(newArgument).then(newLiteral.apply("get").then(newArgument.apply("key", StringArgumentType.string()).suggests(Config::suggestKeys).executes(catching(sendError, context -> {
            Path subpath = Path.of(StringArgumentType.getString(context, "subpath"));
            if (!map.containsKey(subpath)) {
                getOrCreateConfig.apply(subpath, context.getSource());
            }
            C config = map.get(subpath);
            String key = StringArgumentType.getString(context, "key");
            class_5250 feedback = class_2561
                    .method_43473()
                    .method_27693(StringArgumentType.escapeIfRequired(subpath.toString()))
                    .method_10852(class_2561.method_43470("[").method_27692(class_124.field_1080))
                    .method_27693(key)
                    .method_10852(class_2561.method_43470("]==").method_27692(class_124.field_1080))
                    .method_27693(String.valueOf(getValue.apply(config, REGISTRY.get(subpath).get(key))))
                    ;
            sendFeedback.accept(context.getSource(), feedback);
            return 1;
        }))));
    }

    static <S> void register(CommandDispatcher<S> dispatcher, Path config, Function<String, LiteralArgumentBuilder<S>> newLiteral, BiFunction<String, ArgumentType<?>, RequiredArgumentBuilder<S, ?>> newArgument, BiFunction<Path, S, Config> getOrCreateConfig, BiConsumer<S, class_2561> sendFeedback, BiConsumer<S, class_2561> sendError) {
        LiteralArgumentBuilder<S> root = newLiteral.apply("trilevel_config");
        // The requirement fetches, and on first use creates, the config at the given path for the
        // source and reads COMMAND, so setting command to false there hides the whole tree.
        root.requires(source -> getOrCreateConfig.apply(config, source).get(COMMAND));
        root.then(accessing("current", CURRENTS, newLiteral, newArgument, getOrCreateConfig, sendFeedback, sendError));
        root.then(accessing("global", GLOBALS, newLiteral, newArgument, getOrCreateConfig, sendFeedback, sendError));
        // all reads through ConfigView::get on the current config, giving the value after fallback
        // to global and defaults.
        root.then(newLiteral.apply("all").then(gettingValue(CURRENTS, ConfigView::get, newLiteral, newArgument, getOrCreateConfig, sendFeedback, sendError)
                .then(newLiteral.apply("load").executes(catching(sendError, context -> {
                    Path subpath = Path.of(StringArgumentType.getString(context, "subpath"));
                    // Reloads both levels; both lookups rely on getOrCreateConfig having cached
                    // the current config and, through it, the global one.
                    getOrCreateConfig.apply(subpath, context.getSource());
                    CURRENTS.get(subpath).load();
                    GLOBALS.get(subpath).load();
                    sendFeedback.accept(context.getSource(), class_2561.method_43470("（重新）加载了%s".formatted(StringArgumentType.escapeIfRequired(subpath.toString()))));
                    return 1;
                })))));
        // default offers only get, reading from DefaultConfig.DUMMY.
        root.then(newLiteral.apply("default").then(gettingValue(DefaultConfig.DUMMY, ConfigView::get, newLiteral, newArgument, getOrCreateConfig, sendFeedback, sendError)));
        dispatcher.register(root);
    }

    static {
        // Capacity-zero map shared by every unregistered subpath; its NULL default makes name
        // lookups return NULL rather than null.
        Object2ObjectMap<String, ConfigKey<?>> emptyDefault = new Object2ObjectArrayMap<>(0);
        emptyDefault.defaultReturnValue(NULL);
        REGISTRY.defaultReturnValue(emptyDefault);
    }

    /**
     * Encodes values as a JSON object from key name to that key's own encoding.
     */
    public final Codec<Map<ConfigKey<?>, Object>> valuesCodec;
    public final Map<ConfigKey<?>, Object> values = new Object2ObjectOpenHashMap<>();
    public final ConfigView back;
    public final Path configDir;
    private final Path subpath;

    public Path subpath() {
        return subpath;
    }

    public Config(Path configDir, Path subpath, ConfigView back) {
        this.configDir = configDir;
        this.subpath = subpath;
        this.back = back;
        // The key map is fetched once here, so keys for subpath must be registered before the
        // first Config for it is built; an unregistered subpath binds the shared empty map, and
        // keys registered later are not seen.
        valuesCodec = Codec.dispatchedMap(Codec.STRING.xmap(REGISTRY.get(subpath)::get, ConfigKey::name), ConfigKey::codec);
        // Reads the file immediately; a path rejected by file() throws out of the constructor,
        // because that call sits outside load's try.
        load();
    }

    @Override
    public @NotNull <T> T get(ConfigKey<T> key) {
        // An absent entry defers to back, which is how a level inherits values it does not set.
        T value = (T) values.get(key);
        return value != null ? value : back.get(key);
    }

    /**
     * Set by set and cleared only after a successful write or delete; load leaves it unchanged.
     */
    public boolean modified;

    public <T> void set(ConfigKey<T> key, @Nullable T value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        modified = true;
    }

    private Path file() {
        Path base = configDir.toAbsolutePath().normalize();
        Path file = base.resolve(subpath()).normalize();
        if (!file.startsWith(base) || file.equals(base)) {
            throw new IllegalArgumentException("Config path is not inside the config directory: " + subpath());
        }
        return file;
    }

    public void load() {
        Path file = file();
        // A missing file leaves values as they are, so reloading without a file keeps in-memory
        // edits.
        if (Files.exists(file)) {
            try (JsonReader reader = new JsonReader(new InputStreamReader(Files.newInputStream(file)))) {
                reader.setLenient(true);
                // A top-level value that is not an object throws here and is logged by the catch
                // below.
                JsonObject jsonValues = Streams.parse(reader).getAsJsonObject();
                DataResult<Pair<Map<ConfigKey<?>, Object>, JsonElement>> decoded = valuesCodec.decode(JsonOps.INSTANCE, jsonValues);
                // Values are replaced only on a full decode; on failure the old values stay.
                if (decoded.isSuccess()) {
                    values.clear();
                    values.putAll(decoded.getPartialOrThrow().getFirst());
                } else {
                    TrilevelConfig.LOGGER.throwing(new RuntimeException(decoded.error().orElseThrow().message()));
                }
            } catch (IOException | RuntimeException e) {
                TrilevelConfig.LOGGER.throwing(e);
            }
        }
    }

    public void save() {
        if (!modified) {
            return;
        }
        Path file = file();
        // With nothing set at this level the file is deleted rather than written as an empty
        // object, so lower levels apply on the next load.
        if (values.isEmpty()) {
            try {
                Files.deleteIfExists(file);
                modified = false;
            } catch (IOException e) {
                TrilevelConfig.LOGGER.throwing(e);
            }
            return;
        }
        DataResult<JsonElement> encoded = valuesCodec.encodeStart(JsonOps.INSTANCE, values);
        if (encoded.isSuccess()) {
            try {
                // Creates parent folders such as trilevel_config for nested subpaths.
                Files.createDirectories(file.getParent());
                try (JsonWriter writer = new JsonWriter(new OutputStreamWriter(Files.newOutputStream(file)))) {
                    writer.setLenient(true);
                    // One-space indentation, and null members are left out of the written file.
                    writer.setIndent(" ");
                    writer.setSerializeNulls(false);
                    Streams.write(encoded.getPartialOrThrow(), writer);
                }
                // Cleared only on success, so a failed save is retried on the next call.
                modified = false;
            } catch (IOException e) {
                TrilevelConfig.LOGGER.throwing(e);
            }
        } else {
            TrilevelConfig.LOGGER.throwing(new RuntimeException(encoded.error().orElseThrow().message()));
        }
    }

}
