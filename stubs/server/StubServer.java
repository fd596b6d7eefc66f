// Stand-in for Angry Hippo's web server (not the real one): a small HTTP server on loopback that
// serves the files of content/ beside it for GET and POST alike, records purchases posted to
// /recordInAppPurchase (answering INSERTED) and refuses every purchase check at /checkInAppPurchase.
//
// Run: java stubs/server/StubServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    static final List<Map<String, String>> transactions = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Path content = Paths.get(args.length > 1 ? args[1] : "stubs/server/content").toAbsolutePath();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/recordInAppPurchase", exchange -> {
            Map<String, String> form = readForm(exchange);
            synchronized (transactions) {
                transactions.add(form);
            }
            System.out.println("recorded purchase " + form);
            send(exchange, 200, "text/plain", "INSERTED".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/checkInAppPurchase", exchange -> {
            readForm(exchange);
            send(exchange, 200, "text/plain", "NOT_FOUND".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/", exchange -> {
            readForm(exchange);
            Path file = content.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(content) || !Files.isRegularFile(file)) {
                send(exchange, 404, "text/plain", "NOT FOUND".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = file.getFileName().toString();
            String type = name.endsWith(".xml") ? "text/xml" : name.endsWith(".png") ? "image/png" : "application/zip";
            send(exchange, 200, type, Files.readAllBytes(file));
        });
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + port + "/ serving " + content.toAbsolutePath());
    }

    static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
