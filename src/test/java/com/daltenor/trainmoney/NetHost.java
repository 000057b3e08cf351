package com.daltenor.trainmoney;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import app.bridge.HttpClient;

/** A loopback host for the error paths the backend stand-in never takes: every request gets one fixed answer. */
final class NetHost implements AutoCloseable {
    final AtomicInteger hits = new AtomicInteger();
    private final HttpServer http;
    /**
     * These are volatile because the server's handler thread reads status and body while a test
     * thread changes them.
     */
    volatile int status;
    volatile String body;

    NetHost(int status, String body) throws Exception {
        this.status = status;
        this.body = body;
        // Port 0 takes a free ephemeral port, and a backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", ex -> {
            hits.incrementAndGet();
            ex.getRequestBody().readAllBytes();
            byte[] b = this.body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body, while 0 would mean a chunked reply.
            ex.sendResponseHeaders(this.status, b.length == 0 ? -1 : b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
            ex.close();
        });
        http.start();
        // From here on every plain http request comes to this host, whatever URL it names.
        proxyTo(http.getAddress().getPort());
    }

    /** Points the JVM http proxy at a port, dropping pooled connections to the previous one. */
    static void proxyTo(int port) {
        // Evicting first stops a pooled connection to the old port from carrying the next request.
        HttpClient.getClient().connectionPool().evictAll();
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A loopback port nothing listens on. */
    static int closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The socket closes on return, so nothing listens on the port and connects to it are
            // refused.
            return s.getLocalPort();
        }
    }

    @Override
    public void close() {
        http.stop(0);
        HttpClient.getClient().connectionPool().evictAll();
    }
}
