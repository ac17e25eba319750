package com.brivivan.pz.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app maker's servers (box config, plugin config, downloads), which can't be
 * had. Serves what a run publishes, on 127.0.0.1: GET /box/config?pkg=&vercode= answers the
 * highest box release published for pkg; GET /plugin/config?pkg=&vercode= the plugins published
 * for pkg from a box version at or below vercode (the latest per name); GET /files/ID the
 * published files as they are on disk now. md5s are taken when a file is published.
 */
public final class BoxServer {

    private static final class Release {
        int vercode;
        String pkgName;
        String fileId;
        String md5;
        int forceUpgrade;
        String desc;
    }

    private final Map<String, List<Release>> boxes = new HashMap<>();
    private final Map<String, List<Release>> plugins = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    private HttpServer server;
    private String base;

    public synchronized void publishBox(String boxPkg, int vercode, String pkgName, File apk, int forceUpgrade, String desc) throws IOException {
        Release r = release(vercode, pkgName, apk);
        r.forceUpgrade = forceUpgrade;
        r.desc = desc;
        boxes.computeIfAbsent(boxPkg, k -> new ArrayList<>()).add(r);
    }

    public synchronized void publishPlugin(String boxPkg, int sinceVercode, String name, File apk) throws IOException {
        plugins.computeIfAbsent(boxPkg, k -> new ArrayList<>()).add(release(sinceVercode, name, apk));
    }

    /** Starts on a free port; returns the base address. */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private Release release(int vercode, String name, File apk) throws IOException {
        Release r = new Release();
        r.vercode = vercode;
        r.pkgName = name;
        r.fileId = files.size() + "-" + apk.getName();
        r.md5 = md5(Files.readAllBytes(apk.toPath()));
        files.put(r.fileId, apk);
        return r;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body;
        int status = 200;
        synchronized (this) {
            if (path.equals("/box/config")) {
                body = boxConfig(query.get("pkg")).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/plugin/config")) {
                body = pluginConfig(query.get("pkg"), parseInt(query.get("vercode"))).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                body = Files.readAllBytes(files.get(path.substring(7)).toPath());
            } else {
                status = 404;
                body = "not found".getBytes(StandardCharsets.UTF_8);
            }
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String boxConfig(String pkg) {
        Release best = null;
        for (Release r : boxes.getOrDefault(pkg, new ArrayList<>())) {
            if (best == null || r.vercode > best.vercode) {
                best = r;
            }
        }
        if (best == null) {
            return "{\"rc\":1,\"msg\":" + quote("no box published for " + pkg) + "}";
        }
        return "{\"rc\":0,\"msg\":\"ok\",\"data\":{\"boxInfo\":{\"pkgName\":" + quote(best.pkgName)
                + ",\"vercode\":" + best.vercode + ",\"md5\":" + quote(best.md5)
                + ",\"downloadUrl\":" + quote(base + "/files/" + best.fileId)
                + ",\"forceUpgrade\":" + best.forceUpgrade + ",\"upgradeDesc\":" + quote(best.desc) + "}}}";
    }

    private String pluginConfig(String pkg, int vercode) {
        Map<String, Release> latest = new LinkedHashMap<>();
        for (Release r : plugins.getOrDefault(pkg, new ArrayList<>())) {
            Release seen = latest.get(r.pkgName);
            if (r.vercode <= vercode && (seen == null || r.vercode >= seen.vercode)) {
                latest.put(r.pkgName, r);
            }
        }
        StringBuilder list = new StringBuilder();
        for (Release r : latest.values()) {
            list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(quote(r.pkgName))
                    .append(",\"md5\":").append(quote(r.md5))
                    .append(",\"downloadUrl\":").append(quote(base + "/files/" + r.fileId)).append('}');
        }
        return "{\"rc\":0,\"msg\":\"ok\",\"data\":{\"plugins\":[" + list + "]}}";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : (s == null ? "" : s).toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
