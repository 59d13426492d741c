package com.mivorio.dev86290.app252127;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The podcast host for the screens' tests: serves stubs/host on 127.0.0.1:8000, where
 * R.array.Podcast4514_track_files points, or answers every request with errorStatus when set.
 */
final class PodcastHost {
    volatile int errorStatus;
    private final HttpServer server;

    PodcastHost() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        server.createContext("/", exchange -> {
            Path file = Paths.get("stubs/host" + exchange.getRequestURI().getPath());
            int status = errorStatus != 0 ? errorStatus : Files.isRegularFile(file) ? 200 : 404;
            byte[] body = status == 200 ? Files.readAllBytes(file) : "Server error".getBytes();
            exchange.getResponseHeaders().add("Content-Type", status == 200 ? "audio/mpeg" : "text/plain");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    void stop() {
        server.stop(0);
    }
}
