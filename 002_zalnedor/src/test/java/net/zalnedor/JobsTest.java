/*
 * Starts a Server on a temporary folder with one plug-in, types console and @Name player lines
 * into it, and checks what it prints. start redirects System.out into out before loading, type
 * clears out and returns only the text its own lines printed, and restore puts the console back
 * after each test. start must run before type.
 */
package net.zalnedor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

// Runs every job on both plug-ins through the stand-in server, from their built classes folders:
// the reactor builds 001_zalnedor before this module.
class JobsTest {
    /**
     * Runtime retention lets JUnit find both annotations through this one, so each marked test
     * runs once with fkey and once with wtf.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @ParameterizedTest
    @ValueSource(strings = {"fkey", "wtf"})
    @interface BothPlugins {
    }

    static final PrintStream console = System.out;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    @TempDir
    Path root;
    Server server;
    Path config;
    String module;

    // Starts the server with the plug-in, over the given config.yml unless it is null.
    void start(String plugin, String yaml) throws Exception {
        // The charset matches the decode in type, so § codes come back intact.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        // Relative paths assume the tests run in this module's folder, beside 001_zalnedor.
        module = plugin.equals("fkey") ? "../001_zalnedor" : ".";
        // Must equal the plugin.yml name, since Server.load uses plugins/<name> as the data
        // folder.
        config = root.resolve("plugins/" + (plugin.equals("fkey") ? "FKeyCommand" : "WTF") + "/config.yml");
        if (yaml != null) {
            Files.createDirectories(config.getParent());
            Files.writeString(config, yaml);
        }
        // Also repoints Bukkit's static calls at this server.
        server = new Server(root.resolve("plugins").toFile());
        server.load(new File(module, "target/classes"));
    }

    String type(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            server.type(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    @AfterEach
    void restore() {
        System.setOut(console);
    }

    @BothPlugins
    void startWritesDefaultConfigAndRegistersCommandAndListener(String plugin) throws Exception {
        start(plugin, null);
        // The first start must write the bundled config.yml unchanged.
        assertEquals(Files.readString(Path.of(module, "src/main/resources/config.yml")), Files.readString(config));
        assertTrue(type(plugin + " help").contains("/" + plugin + " reload"));
        // No swap line means the listener cancelled F for an op looking straight up.
        assertFalse(type("@Op op", "@Op pitch -90", "@Op f").contains("swapped hands"));
    }

    @BothPlugins
    void fRunsTheCommandForTheStanceAndKeepsTheHands(String plugin) throws Exception {
        start(plugin, "NormalF: normal\nSneakingF: sneaking\nLookUpF: up\nLookDownF: down\n");
        type("@Bob op");
        // Pitch -80 already counts as up; the missing swap line shows the swap was cancelled.
        assertEquals("Bob issued server command: /up\n[to Bob] Unknown command\n", type("@Bob pitch -80", "@Bob f"));
        assertTrue(type("@Bob pitch -79.9", "@Bob f").contains("/normal\n"));
        assertTrue(type("@Bob sneak", "@Bob f").contains("/sneaking\n"));
        // Bob still sneaks, so this and the next press show that looking down or up wins over
        // sneaking.
        assertTrue(type("@Bob pitch 80", "@Bob f").contains("/down\n"));
        assertTrue(type("@Bob pitch -90", "@Bob f").contains("/up\n"));
    }

    @BothPlugins
    void severalCommandsAndPlaceholders(String plugin) throws Exception {
        // Semicolons split commands and %3B is a literal one: /a, /say x;y, /hi Bob.
        start(plugin, "NormalF: 'a;say x%3By;hi %player_name%'\nSneakingF: 'hi %player_name%'\n");
        String said = type("@Bob op", "@Bob f", "@Bob sneak", "@Bob f").replace("[to Bob] Unknown command\n", "");
        assertEquals("Bob issued server command: /a\nBob issued server command: /say x;y\n"
                + "Bob issued server command: /hi Bob\nBob issued server command: /hi Bob\n", said);
    }

    @BothPlugins
    void emptyOrMissingKeyRunsNothingAndSwaps(String plugin) throws Exception {
        start(plugin, "NormalF: ''\n");
        // Empty or absent keys run nothing and leave the swap alone.
        assertEquals("Bob swapped hands\nBob swapped hands\n", type("@Bob op", "@Bob f", "@Bob sneak", "@Bob f"));
    }

    @BothPlugins
    void permissionIsNeededToRun(String plugin) throws Exception {
        start(plugin, "NormalF: run\n");
        // lookupf doesn't cover the normal stance: Bob is refused, and the swap goes through.
        assertEquals("[to Bob] §cYou don't have permission to do this.\nBob swapped hands\n",
                type("@Bob perm " + plugin + ".lookupf", "@Bob f"));
        // A fresh player per permission, so no grant helps the next check.
        for (String permission : new String[] {".normalf", ".*", ".use"}) {
            assertTrue(type("@P" + permission + " perm " + plugin + permission, "@P" + permission + " f").contains("/run\n"));
        }
    }

    @BothPlugins
    void secondPressWithinDelayIsTooFast(String plugin) throws Exception {
        start(plugin, "NormalF: run\nDelay: 1\nTooFast: '&cslow %player_name%'\n");
        type("@Bob op", "@Ann op");
        assertTrue(type("@Bob f").contains("/run\n"));
        // Too fast: a colored message with the name, and a normal swap; Ann's next press shows the
        // delay is per player.
        assertEquals("[to Bob] §cslow Bob\nBob swapped hands\n", type("@Bob f"));
        assertTrue(type("@Ann f").contains("/run\n"));
        Thread.sleep(1000);
        assertTrue(type("@Bob f").contains("/run\n"));
        Files.writeString(config, "NormalF: run\nDelay: 0\n");
        type(plugin + " reload");
        // After reload, Delay 0 lets two presses in a row both run.
        assertTrue(type("@Bob f", "@Bob f").matches("(?s)(.*/run\n){2}.*"));
    }

    @BothPlugins
    void reloadReadsTheConfigAgain(String plugin) throws Exception {
        start(plugin, "NormalF: before\n");
        Files.writeString(config, "NormalF: after\n");
        assertEquals("§aConfig reload successful\n", type(plugin + " reload"));
        assertTrue(type("@Bob op", "@Bob f").contains("/after\n"));
    }

    @BothPlugins
    void reloadNeedsAdminFromAPlayer(String plugin) throws Exception {
        start(plugin, "NormalF: before\n");
        Files.writeString(config, "NormalF: after\n");
        // Without op or admin, a player is refused and the old config stays.
        assertEquals("Bob issued server command: /" + plugin + " reload\n[to Bob] §cPermission denied\n",
                type("@Bob /" + plugin + " reload"));
        assertTrue(type("@Bob op", "@Bob f").contains("/before\n"));
        assertTrue(type("@Ann perm " + plugin + ".admin", "@Ann /" + plugin + " reload").contains("reload successful"));
    }

    @BothPlugins
    void anyOtherWordShowsTheHelp(String plugin) throws Exception {
        start(plugin, null);
        String help = type(plugin + " help");
        // Three lines, and a bare command or any other word prints the same.
        assertEquals(3, help.split("\n").length);
        assertEquals(help, type(plugin));
        assertEquals(help, type(plugin + " other"));
    }
}
