package com.mivorio.dev86290.app252127;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The outside hosts for the screens' tests: serves stubs/host on 127.0.0.1:8000, where the app's
 * settings point, with feed in place of any feed.xml when set, or answers every request with
 * errorStatus when set.
 */
final class StubHost {
    volatile int errorStatus;
    volatile String feed;
    private final HttpServer server;

    StubHost() throws IOException, InterruptedException {
        server = bind();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = Paths.get("stubs/host" + path);
            int status = errorStatus != 0 ? errorStatus : Files.isRegularFile(file) ? 200 : 404;
            byte[] body = status != 200 ? "Server error".getBytes()
                    : feed != null && path.endsWith("feed.xml") ? feed.getBytes("UTF-8") : Files.readAllBytes(file);
            exchange.getResponseHeaders().add("Content-Type", status != 200 ? "text/plain"
                    : path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".xml") ? "application/rss+xml" : "image/png");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The port may still be held for a moment by the previous test's server. */
    private static HttpServer bind() throws IOException, InterruptedException {
        for (int i = 0; ; i++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    void stop() {
        server.stop(0);
    }
}
