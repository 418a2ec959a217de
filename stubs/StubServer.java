/*
 * Stand-in for the two servers that the app talks to and that can't be had here: the VK API's
 * wall.get (version 5.69) and the app's banner backend. Both answer on 127.0.0.1:8765, where
 * stubs/res/values/settings.xml points the build here.
 *
 * GET /method/wall.get answers from stubs/wall.jsonl (one VK wall item a line, its own owner_id
 * before any other) the items of owner_id from offset, count at the most. Any other path is the
 * file of that name under stubs/, 404 when there is none.
 *
 * Run from the project's root: java stubs/StubServer.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final int PORT = 8765;
    static final Path ROOT = Paths.get("stubs");
    static final Pattern OWNER = Pattern.compile("\"owner_id\"\\s*:\\s*(-?\\d+)");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/method/wall.get", StubServer::wallGet);
        server.createContext("/", StubServer::file);
        server.start();
        System.out.println("StubServer: listening on 127.0.0.1:" + PORT);
    }

    static void wallGet(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String owner = query.getOrDefault("owner_id", "");
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        int count = Integer.parseInt(query.getOrDefault("count", "20"));
        List<String> items = new ArrayList<>();
        for (String line : Files.readAllLines(ROOT.resolve("wall.jsonl"), StandardCharsets.UTF_8)) {
            Matcher m = OWNER.matcher(line);
            if (m.find() && m.group(1).equals(owner)) items.add(line.trim());
        }
        List<String> page = items.subList(Math.min(offset, items.size()), Math.min(offset + count, items.size()));
        String body = "{\"response\":{\"count\":" + items.size() + ",\"items\":[" + String.join(",", page) + "]}}";
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static void file(HttpExchange exchange) throws IOException {
        Path file = ROOT.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(ROOT) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.toString();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".png") ? "image/png"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        System.out.println("StubServer: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + status);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
