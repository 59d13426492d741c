/*
 * Each request is handled on a cached thread pool, so a stalled /slow.mp3 does not hold up other
 * paths. A test waits on slowStarted to know the client is part-way through the slow download,
 * then calls release or stop to let it finish. requests counts every request on any path.
 */
package com.mivorio.dev86290.app252127;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The podcast host's stand-in for tests, on 127.0.0.1: /episode.mp3 is an audio file of SIZE
 * bytes, /page.mp3 answers text/html, /slow.mp3 sends its first 8 KB and the rest only after
 * release().
 */
final class EpisodeServer {

    /**
     * Must stay above 8192, since the slow path writes the first 8192 bytes and then the rest.
     */
    static final int SIZE = 40000;

    final AtomicInteger requests = new AtomicInteger();
    /**
     * Counted down only after the first 8 KB is flushed to the client.
     */
    final CountDownLatch slowStarted = new CountDownLatch(1);
    /**
     * Released once by release or stop; the handler waits on it for at most 10 s.
     */
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private final HttpServer server;

    EpisodeServer() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            String path = exchange.getRequestURI().getPath();
            boolean html = path.equals("/page.mp3");
            exchange.getResponseHeaders().add("Content-Type", html ? "text/html" : "audio/mpeg");
            // Every path but /page.mp3, slow.mp3 included, gets SIZE zero bytes as audio/mpeg.
            byte[] body = new byte[html ? 100 : SIZE];
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (path.equals("/slow.mp3")) {
                    out.write(body, 0, 8192);
                    out.flush();
                    slowStarted.countDown();
                    // If the wait times out the rest of the body is still written.
                    slowRelease.await(10, TimeUnit.SECONDS);
                    out.write(body, 8192, body.length - 8192);
                } else {
                    out.write(body);
                }
            } catch (InterruptedException | IOException e) {
                // the client went away
            }
        });
        // The pool gives each request its own thread, so one blocked in the slow wait does not
        // stop others being served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    void release() {
        slowRelease.countDown();
    }

    /**
     * Releasing first lets a blocked slow handler finish rather than wait out its timeout.
     */
    void stop() {
        release();
        server.stop(0);
    }
}
