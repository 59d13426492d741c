/*
 * A local HTTP server on the JDK's HttpServer that maps each request path onto a file under
 * stubs/host. A test changes the answers through the volatile fields: errorStatus forces that
 * status with a plain-text body, feed replaces any path ending in feed.xml, and hold splits one
 * .mp3 answer. Build it before the app fetches anything, and call stop after each test so the next
 * instance can bind the same port.
 */
package com.mivorio.dev86290.app252127;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The outside hosts for the screens' tests: serves stubs/host on 127.0.0.1:8000, where the app's
 * settings point, with feed in place of any feed.xml when set, or answers every request with
 * errorStatus when set; an episode's answer may be held half-way.
 */
final class StubHost {
    volatile int errorStatus;
    volatile String feed;
    /** When set, the next episode's answer stops after its first bytes until this counts down. */
    volatile CountDownLatch hold;
    private final HttpServer server;

    StubHost() throws IOException, InterruptedException {
        server = bind();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Path file = Paths.get("stubs/host" + path);
            // Example: with errorStatus 503 every path gets 503; with errorStatus 0, a missing
            // file gets 404.
            int status = errorStatus != 0 ? errorStatus : Files.isRegularFile(file) ? 200 : 404;
            byte[] body = status != 200 ? "Server error".getBytes()
                    : feed != null && path.endsWith("feed.xml") ? feed.getBytes("UTF-8") : Files.readAllBytes(file);
            // The type is picked by suffix; any other path is sent as image/png.
            exchange.getResponseHeaders().add("Content-Type", status != 200 ? "text/plain"
                    : path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".xml") ? "application/rss+xml" : "image/png");
            // The full length is declared first, so a held answer stays one response that the
            // client sees stall.
            exchange.sendResponseHeaders(status, body.length);
            CountDownLatch held = null;
            if (path.endsWith(".mp3")) {
                held = hold;
                // Cleared as soon as it is taken, so a hold applies to the next .mp3 answer only.
                hold = null;
            }
            try (OutputStream out = exchange.getResponseBody()) {
                if (held != null) {
                    // The episode must be longer than 1000 bytes; the rest is sent on countdown or
                    // after 10 seconds.
                    out.write(body, 0, 1000);
                    out.flush();
                    held.await(10, TimeUnit.SECONDS);
                    out.write(body, 1000, body.length - 1000);
                } else {
                    out.write(body);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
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
                // 300 tries, 200 ms apart, give about a minute before the BindException is
                // rethrown.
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
