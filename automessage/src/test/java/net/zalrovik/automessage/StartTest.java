/*
 * Checks what a first start writes, including operators taken from ops.txt, that an edited entry
 * survives a restart, and that TPS is measured.
 */
package net.zalrovik.automessage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void bundledFilesAndOperators() throws Exception {
        Files.writeString(new File(folder, "ops.txt").toPath(), "Alice\n");
        start();
        assertTrue(new File(data, "messages.yml").exists());
        assertEquals("en", read("config.yml").getString("lang"));
        // Alice from ops.txt appears under the lowercase key alice.
        assertEquals("enabled", read("config.yml").getString("players.alice"));
        Config.setString("players.alice", "disabled", "config");
        start();
        // The earlier setting is not reset to enabled on restart.
        assertEquals("disabled", read("config.yml").getString("players.alice"));
    }

    @Test
    void tpsIsMeasured() throws Exception {
        start();
        server.tick_millis = 50;
        run("tick 100");
        // 100 ticks in 5 s measure 10 TPS beside the seed of 20
        assertTrue(Double.parseDouble(AutoMessage.getInstance().getTps().replace(',', '.')) < 19);
    }
}
