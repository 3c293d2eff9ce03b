/*
 * Talks to web services over plain URL connections. checkUpdate reads the published version as
 * text, compares it with plugin.yml's version and can copy the new jar into the server's update
 * folder. webhook posts a JSON title and text.
 */
package net.zalrovik.automessage.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import net.zalrovik.automessage.AutoMessage;

import org.bukkit.Bukkit;

/**
 * The addresses are system properties. The update ones default to the plugin's public resource.
 */
public class UpdateUtil {

    /**
     * Both timeouts are 5 seconds, so an unreachable host ends in an IOException instead of
     * waiting forever; the caller closes the stream.
     */
    private static InputStream open(String property, String address) throws IOException {
        URLConnection connection = new URL(System.getProperty(property, address)).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        return connection.getInputStream();
    }

    /**
     * True when the published version differs from this one. The downloaded jar goes to the
     * update folder, which the server moves in at its next start.
     */
    public static boolean checkUpdate(boolean download) throws IOException {
        String latest;
        try (InputStream in = open("automessage.update.version",
                "https://api.spigotmc.org/legacy/update.php?resource=103155")) {
            // trim drops a trailing newline or spaces, so a body of "2.0\n" compares as "2.0".
            latest = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        // Plain string equality: with plugin version "1.0", a published "0.9" also counts as new.
        if (latest.equals(AutoMessage.getInstance().getDescription().getVersion())) {
            return false;
        }
        if (download) {
            File folder = Bukkit.getServer().getUpdateFolderFile();
            folder.mkdirs();
            // The file name of the jar this plugin was loaded from, so the download lands under
            // the same name for the server to swap in.
            String jar = new File(AutoMessage.class.getProtectionDomain().getCodeSource().getLocation().getPath()).getName();
            try (InputStream in = open("automessage.update.download",
                    "https://api.spiget.org/v2/resources/103155/download")) {
                // Overwrites an earlier download of the same name that has not yet been applied.
                Files.copy(in, new File(folder, jar).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return true;
    }

    public static void webhook(String title, String text) throws IOException {
        String address = System.getProperty("automessage.webhook");
        // No public receiver exists: nothing is sent until one is set
        if (address == null) {
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            // Built by hand; json escapes both values so that quotes or newlines can't end the
            // strings early.
            out.write(("{\"title\":\"" + json(title) + "\",\"text\":\"" + json(text) + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Reading the status makes the request complete; the code itself is not checked.
        connection.getResponseCode();
    }

    private static String json(String text) {
        // Backslashes go first, so the ones added before quotes aren't doubled: a"b becomes a\"b.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }
}
