/*
 * Stand-in for the ads server that AppIdFetchTask asks (http://ads-server.example/app.php?id=<package>).
 * The app reaches it through the JDK's http.proxyHost and http.proxyPort settings, so each request
 * comes with the whole URL. GET /app.php?id=<package> answers with <data>/<package>.json, the app
 * data ("ads" for the more-apps panel, "version" for the version check); any other path answers
 * with the file of that name under <data>, such as the app images that the data names. Anything
 * else gets a 404 and no body.
 *
 * Run: java stubs/ads-server/adsserver/AdsServer.java [port [data folder]]
 */
package adsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdsServer {

    public static HttpServer start(int port, final Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                URI uri = exchange.getRequestURI();
                String name = uri.getPath().substring(1);
                if (name.equals("app.php"))
                    name = String.valueOf(uri.getQuery()).replaceFirst("^id=", "") + ".json";
                Path file = data.resolve(name);
                if (Files.isRegularFile(file)) {
                    byte[] body = Files.readAllBytes(file);
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                } else {
                    exchange.sendResponseHeaders(404, -1);
                }
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/ads-server/data");
        start(port, data);
        System.out.println("Ads server stand-in on 127.0.0.1:" + port + ", data from " + data.toAbsolutePath());
    }
}
