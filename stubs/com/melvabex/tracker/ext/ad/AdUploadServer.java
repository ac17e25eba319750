package com.melvabex.tracker.ext.ad;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the ad-event upload server (the real one can't be had): a local HTTP endpoint on
 * a free loopback port that answers 200 to every POST and keeps each request body as received.
 */
public class AdUploadServer {
    private final HttpServer server;
    private final List<byte[]> bodies = Collections.synchronizedList(new ArrayList<byte[]>());

    public AdUploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                bodies.add(in.readAllBytes());
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    /** The address to hand to AdClient.initialize / setAdUploadUrl. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    /** The request bodies received so far, oldest first. */
    public List<byte[]> bodies() {
        synchronized (bodies) {
            return new ArrayList<>(bodies);
        }
    }

    public void stop() {
        server.stop(0);
    }
}
