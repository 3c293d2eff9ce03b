/*
 * Stand-in for the plugin's public update site and its error-report webhook, on 127.0.0.1:
 *   GET  /version    the newest version, as text
 *   GET  /download   the jar of that version
 *   POST /webhook    prints the report posted to it
 * Start: java -cp stubs.jar standin.UpdateSite <port> <version> <jar>
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UpdateSite {

    public static void main(String[] args) throws IOException {
        HttpServer site = start(Integer.parseInt(args[0]), args[1], new File(args[2]), System.out);
        System.out.println("update site on http://127.0.0.1:" + site.getAddress().getPort());
    }

    public static HttpServer start(int port, String version, File jar, PrintStream out) throws IOException {
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        site.createContext("/version", exchange -> reply(exchange, version.getBytes(StandardCharsets.UTF_8)));
        site.createContext("/download", exchange -> reply(exchange, Files.readAllBytes(jar.toPath())));
        site.createContext("/webhook", exchange -> {
            out.println("report: " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            reply(exchange, new byte[0]);
        });
        site.start();
        return site;
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }
}
