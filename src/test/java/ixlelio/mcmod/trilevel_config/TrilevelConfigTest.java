/*
 * End-to-end tests that run Main with a temporary game directory, feed it console lines on
 * standard input, and check the printed output and the files on disk. Commands address the example
 * mod's example/settings.json at the current, global, all or default level. A set with no value
 * clears an entry, and a file left with nothing in it is expected to be deleted. The @TempDir is
 * static, so all tests share one directory, and each test removes what it writes.
 */
package ixlelio.mcmod.trilevel_config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrilevelConfigTest {
    /**
     * Command prefixes that keep the quoted path as one token; the trailing space lets a
     * subcommand be appended, e.g. CURRENT + "get greeting" gives /trilevel_config current
     * "example/settings.json" get greeting.
     */
    static final String SETTINGS = "\"example/settings.json\" ", CURRENT = "/trilevel_config current " + SETTINGS, GLOBAL = "/trilevel_config global " + SETTINGS, ALL = "/trilevel_config all " + SETTINGS;
    @TempDir
    static Path dir;

    /**
     * Runs Main once in the given mode with the lines as console input and returns everything it
     * printed; Main stops at end of input, so no stop line is needed.
     */
    static String play(String mode, String... lines) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Standard input is replaced and never restored; each call installs a fresh stream.
        System.setIn(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
        System.setOut(new PrintStream(buffer, true));
        try {
            // Needs a temp directory path without spaces, because the line is split on spaces into
            // mode, game directory and address; Main reads the address only for a client that is
            // not singleplayer.
            Main.main((mode + " " + dir + " localhost:25565").split(" "));
        } finally {
            // Restored in finally so a failing run still leaves later output visible.
            System.setOut(out);
        }
        return buffer.toString();
    }

    /**
     * Creates any missing parent folders and returns the written path, so a test can later rewrite
     * or delete the file.
     */
    static Path write(String file, String json) throws Exception {
        Path path = dir.resolve(file);
        Files.createDirectories(path.getParent());
        return Files.writeString(path, json);
    }

    @Test
    void startLoadsServerAndClientEntrypoints() throws Exception {
        // A server run prints the example mod's SERVER_STARTING line; completing the bare command
        // on a client lists the four level literals on one line.
        assertTrue(play("server").contains("example: greeting="));
        assertTrue(play("client", "? /trilevel_config ").contains("current global all default"));
    }

    @Test
    void getFallsBackAndSetSavesEachLevel() throws Exception {
        // Trace: global set to g, all reads g; current set to c, all reads c because current wins;
        // default ignores both and reads hello, ExampleMod's default.
        String out = play("server", GLOBAL + "set greeting g", ALL + "get greeting", CURRENT + "set greeting c", ALL + "get greeting", "/trilevel_config default " + SETTINGS + "get greeting");
        assertTrue(out.contains("[greeting]==g") && out.contains("[greeting]==c") && out.contains("[greeting]==hello"), out);
        // Global values live under gameDir/config, and a server's current values under
        // world/config.
        Path global = dir.resolve("config/example/settings.json"), current = dir.resolve("world/config/example/settings.json");
        assertTrue(Files.readString(global).contains("\"g\"") && Files.readString(current).contains("\"c\""));
        // Clearing both levels makes all fall back to the default again.
        assertTrue(play("server", CURRENT + "set greeting", GLOBAL + "set greeting", ALL + "get greeting").contains("[greeting]==hello"));
        // Clearing the last entry must delete the file rather than leave an empty one.
        assertFalse(Files.exists(global) || Files.exists(current));
    }

    @Test
    void clientSavesPerServerAndSinglePlayerInTheWorld() throws Exception {
        // A remote client stores current values under config/client_configs, in a folder named
        // from localhost:25565 with the colon turned into a dot.
        play("client", CURRENT + "set greeting remote");
        play("singleplayer", CURRENT + "set greeting solo");
        // Singleplayer keeps current values inside the world, like a server.
        Path remote = dir.resolve("config/client_configs/localhost.25565/example/settings.json"), world = dir.resolve("world/config/example/settings.json");
        assertTrue(Files.readString(remote).contains("remote") && Files.readString(world).contains("solo"));
        // Clearing on each side must delete its file.
        play("client", CURRENT + "set greeting");
        play("singleplayer", CURRENT + "set greeting");
        assertFalse(Files.exists(remote) || Files.exists(world));
    }

    @Test
    void wrongTypesAreRefusedAndFilesHoldingThemIgnored() throws Exception {
        // A value that the codec cannot decode is refused, and the output carries the key, the raw
        // input and JsonOps' "Not a boolean" message.
        assertTrue(play("server", GLOBAL + "set enabled \"x\"").contains("[enabled]无法反序列化\"x\": Not a boolean: \"x\""));
        // One undecodable entry makes the whole file ignored, so even the valid greeting is not
        // used.
        Path current = write("world/config/example/settings.json", "{\"greeting\": \"file\", \"enabled\": \"yes\"}");
        // Current reports null for a key it does not hold instead of falling back.
        assertTrue(play("server", CURRENT + "get greeting").contains("[greeting]==null"));
        // JSON missing its closing brace is ignored in the same way.
        Files.writeString(current, "{\"greeting\": \"file\"");
        assertTrue(play("server", CURRENT + "get greeting").contains("[greeting]==null"));
        // Deleted so the shared directory does not affect later tests.
        Files.delete(current);
    }

    @Test
    void loadRereadsTheFile() throws Exception {
        // The first run leaves memory in the config state that the next run in the same JVM still
        // sees.
        play("server", GLOBAL + "set greeting memory");
        write("config/example/settings.json", "{\"greeting\": \"disk\"}");
        // Expects get to show memory until load rereads the overwritten file and shows disk; the
        // final set clears the entry for later tests.
        String out = play("server", GLOBAL + "get greeting", GLOBAL + "load", GLOBAL + "get greeting", GLOBAL + "set greeting");
        assertTrue(out.contains("[greeting]==memory") && out.contains("[greeting]==disk"), out);
    }

    @Test
    void commandFalseHidesTheCommand() throws Exception {
        // A server.json holding command false, in the world's trilevel_config folder, keeps the
        // command from being registered.
        Path server = write("world/config/trilevel_config/server.json", "{\"command\": false}");
        // The dispatcher then fails at the first token, and Main prints that failure as an [error]
        // line.
        assertTrue(play("server", ALL + "get greeting").contains("[error] Unknown command"));
        Files.delete(server);
    }

    @Test
    void completesSubpathsKeysAndLiterals() throws Exception {
        // Completes after the level (the quoted settings path), after get (the key names) and
        // after a partial s.
        String out = play("server", "? /trilevel_config current ", "? " + CURRENT + "get ", "? " + CURRENT + "s");
        // "\nset\n" checks that set is the only match for s, printed alone on its line.
        assertTrue(out.contains("\"example/settings.json\"") && out.contains("greeting") && out.contains("enabled") && out.contains("\nset\n"), out);
    }

    @Test
    void errorsAreReportedInChat() throws Exception {
        // The class name in the message shows that the command catches the exception and sends its
        // toString as a chat error; Main's own handler prints only the message.
        assertTrue(play("client", "/trilevel_config current \"../x.json\" get greeting").contains("[error] java.lang.IllegalArgumentException: Config path is not inside"));
    }
}
