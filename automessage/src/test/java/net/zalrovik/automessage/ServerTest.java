/*
 * Gives each test a fresh plugin folder under a temporary directory and starts the server with the
 * plugin from the test class path. It then feeds the server console lines and captures everything
 * it prints for counting.
 */
package net.zalrovik.automessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin in the stand-in server, in a temporary folder, from the test class path.
 */
abstract class ServerTest {

    @TempDir
    File folder;
    File data;
    Server server;
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    @BeforeEach
    void noUpdateSite() {
        data = new File(folder, "plugins/AutoMessage");
        data.mkdirs();
        // A local port the tests expect to refuse, so a start never reaches the public update
        // site; UpdateTest sets its own address.
        System.setProperty("automessage.update.version", "http://127.0.0.1:1/");
        // System properties outlive a test, so a webhook left by another test is removed.
        System.clearProperty("automessage.webhook");
    }

    @AfterEach
    void stop() {
        if (server != null) server.stop();
    }

    void write(String file, String text) throws IOException {
        Files.writeString(new File(data, file).toPath(), text);
    }

    YamlConfiguration read(String file) throws Exception {
        YamlConfiguration yml = new YamlConfiguration();
        yml.load(new File(data, file));
        return yml;
    }

    void start() throws Exception {
        // Stops any running server first, so a test can restart with edited files.
        stop();
        server = new Server(folder, new PrintStream(out, true, StandardCharsets.UTF_8));
        // No sleeping between ticks, so long runs of ticks finish quickly.
        server.tick_millis = 0;
        server.enable(getClass().getClassLoader());
    }

    void run(String... lines) {
        for (String line : lines) server.handle(line);
    }

    int count(String line) {
        // Whole-line match: count("A") counts only lines that are exactly A.
        return (int) output().lines().filter(line::equals).count();
    }

    String output() {
        return out.toString(StandardCharsets.UTF_8);
    }
}
