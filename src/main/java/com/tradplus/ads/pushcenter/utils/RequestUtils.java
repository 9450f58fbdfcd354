package com.tradplus.ads.pushcenter.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestUtils {
    /**
     * The system property that points the library at its mediation server, e.g.
     * http://127.0.0.1:8080 (configs at /config?unit=ID, events posted to /event).
     */
    public static final String SERVER_PROPERTY = "tradplus.server";
    private static final RequestUtils instance = new RequestUtils();

    public static RequestUtils getInstance() {
        return instance;
    }

    /**
     * Milliseconds since start.
     */
    public long countRuntime(long start) {
        return System.currentTimeMillis() - start;
    }

    /**
     * A connection to a path of the mediation server; IOException when no server is set.
     */
    public HttpURLConnection openServer(String path) throws IOException {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            throw new IOException("No mediation server set: -D" + SERVER_PROPERTY);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }
}
