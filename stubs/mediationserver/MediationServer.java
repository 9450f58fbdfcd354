/*
 * Stand-in for the library's mediation server, for this project's tests and example: the real
 * server can't be had here. It serves each ad unit's config from <dir>/<unit id>.json at
 * GET /config?unit=ID (404 for an unknown unit) and keeps every event POSTed to /event, which a
 * run reads back with events(). It listens on a free port of 127.0.0.1.
 */
package mediationserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MediationServer {
    private final File unitsDir;
    private final List<String> events = new ArrayList<>();
    private HttpServer server;

    public MediationServer(File unitsDir) {
        this.unitsDir = unitsDir;
    }

    /**
     * Starts the server and returns its address, e.g. http://127.0.0.1:41234.
     */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                String unit = query != null && query.startsWith("unit=") ? query.substring(5) : "";
                File config = new File(unitsDir, unit + ".json");
                if (unit.isEmpty() || unit.contains("/") || !config.isFile()) {
                    answer(exchange, 404, "unknown unit");
                } else {
                    answer(exchange, 200, new String(Files.readAllBytes(config.toPath()), "UTF-8"));
                }
            }
        });
        server.createContext("/event", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String event = read(exchange.getRequestBody());
                synchronized (events) {
                    events.add(event);
                }
                answer(exchange, 200, "");
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The events received so far, each the JSON object that was posted.
     */
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
