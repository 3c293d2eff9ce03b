/*
 * Runs a local site that serves a version, a jar and a webhook, and points the plugin's three
 * address properties at it. It then checks the messages printed on start, the downloaded file and
 * the posted error report.
 */
package net.zalrovik.automessage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.UpdateSite;

class UpdateTest extends ServerTest {

    static final String AVAILABLE = "§a[AutoMessage] The new version is available";
    static final byte[] JAR = {'P', 'K', 3, 4, 1, 2};
    HttpServer site;
    /**
     * Receives what the site prints, such as the webhook posts.
     */
    ByteArrayOutputStream reports = new ByteArrayOutputStream();

    void site(String version) throws Exception {
        File jar = new File(folder, "new.jar");
        Files.write(jar.toPath(), JAR);
        // The port is read back from the site rather than fixed.
        site = UpdateSite.start(0, version, jar, new PrintStream(reports, true));
        String address = "http://127.0.0.1:" + site.getAddress().getPort();
        System.setProperty("automessage.update.version", address + "/version");
        System.setProperty("automessage.update.download", address + "/download");
        System.setProperty("automessage.webhook", address + "/webhook");
    }

    @AfterEach
    void stopSite() {
        if (site != null) site.stop(0);
    }

    @Test
    void newerVersionIsReported() throws Exception {
        site("2.0");
        start();
        assertTrue(output().contains(AVAILABLE));
        // Without auto-update only the notice appears: nothing is downloaded and no update folder
        // is made.
        assertFalse(output().contains("Update completed") || new File(folder, "plugins/update").exists());
    }

    @Test
    void autoUpdateDownloadsTheJar() throws Exception {
        site("2.0");
        write("config.yml", "auto-update: true\n");
        start();
        assertTrue(output().contains("§a[AutoMessage] Update completed. Please restart the server"));
        // The single file in the update folder must match the served bytes exactly.
        assertArrayEquals(JAR, Files.readAllBytes(new File(folder, "plugins/update").listFiles()[0].toPath()));
    }

    @Test
    void sameVersionIsCurrent() throws Exception {
        // Equal to the plugin's own version, so nothing counts as new.
        site("1.0");
        start();
        assertTrue(output().contains("§a[AutoMessage] No new version available"));
    }

    @Test
    void noUpdateServerIsSilent() throws Exception {
        start();
        // With the refused port, the failed check prints neither a version line nor a line with
        // the §c color code.
        assertFalse(output().contains("version") || output().contains("§c"));
    }

    @Test
    void errorsArePostedToTheWebhook() throws Exception {
        site("1.0");
        write("messages.yml", "bad: {message: [X], delay: x}\n");
        start();
        // The bad delay's NumberFormatException arrives as JSON, with the quotes around x escaped
        // by json as \".
        assertTrue(reports.toString().contains("report: {\"title\":\"[AutoMessage] Error on version + stand-in\","
                + "\"text\":\"java.lang.NumberFormatException: For input string: \\\"x\\\"["));
    }
}
