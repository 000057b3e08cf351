/*
 * Stand-in for the app's backend hosts, for runs and tests: one loopback HTTP server that the app
 * reaches through the JVM http proxy (http.proxyHost/http.proxyPort), so the app keeps its own
 * addresses. The request's host picks what answers:
 *   api.backend.example      /vitality/*  signed envelope in and out (Vitality)
 *   stats.tracker.example    /track/active.php, /track/retention.php  plain form, 200
 *   api.service.example      ApiBridge: GET answers a JsResponse, POST the signed envelope
 *   download.backend.example the update package named by selfUpdateApk (Content-Length, Range)
 */
package stubs.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class BackendServer {
    private static final String BACKEND_HOST = "api.backend.example";
    private static final String TRACKER_HOST = "stats.tracker.example";
    private static final String SERVICE_HOST = "api.service.example";
    static final String DOWNLOAD_HOST = "download.backend.example";

    private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Vitality vitality = new Vitality();
    private final byte[] updateFile = buildUpdateFile();
    private String[] savedProxy;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 and a free port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Points the JVM's http proxy at this server (undone by stop). */
    public synchronized BackendServer useAsProxy() {
        if (savedProxy == null) {
            savedProxy = new String[PROXY_KEYS.length];
            for (int i = 0; i < PROXY_KEYS.length; i++) {
                savedProxy[i] = System.getProperty(PROXY_KEYS[i]);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.clearProperty("http.nonProxyHosts");
        return this;
    }

    /** The last SMS code sent to this phone number and not yet used, or null. */
    public String smsCode(String tel) {
        return vitality.smsCode(tel);
    }

    /** What configData answers as isAdSwitch (true at start). */
    public void setAdSwitch(boolean on) {
        vitality.setAdSwitch(on);
    }

    /** A user's gold, or -1 for no such user. */
    public int goldOf(int userid) {
        return vitality.goldOf(userid);
    }

    /** The userid the server holds for a device's androidId, or -1. */
    public int useridOf(String androidId) {
        return vitality.useridOf(androidId);
    }

    /** Makes an account on another device (phone and/or WeChat openid may be null); gives its userid. */
    public int addAccount(String androidId, String tel, String openid) {
        return vitality.addAccount(androidId, tel, openid);
    }

    /** The address selfUpdateApk names, and the bytes served there. */
    public String updateUrl() {
        return Vitality.UPDATE_URL;
    }

    public byte[] updateFile() {
        return updateFile.clone();
    }

    public synchronized void stop() {
        http.stop(0);
        pool.shutdownNow();
        if (savedProxy != null) {
            for (int i = 0; i < PROXY_KEYS.length; i++) {
                if (savedProxy[i] == null) {
                    System.clearProperty(PROXY_KEYS[i]);
                } else {
                    System.setProperty(PROXY_KEYS[i], savedProxy[i]);
                }
            }
            savedProxy = null;
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            switch (hostOf(ex)) {
                case BACKEND_HOST:
                    backend(ex, path);
                    break;
                case TRACKER_HOST:
                    tracker(ex, path);
                    break;
                case SERVICE_HOST:
                    service(ex, path);
                    break;
                case DOWNLOAD_HOST:
                    download(ex, path);
                    break;
                default:
                    send(ex, 502, "text/plain", "unknown host".getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // the client went away (e.g. DownloadTask reads only the length, then closes)
        } finally {
            ex.close();
        }
    }

    private void backend(HttpExchange ex, String path) throws IOException {
        if (!path.startsWith("/vitality/") || !"POST".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject params = openEnvelope(ex);
        if (params == null) {
            return;
        }
        JSONObject answer = vitality.handle(path.substring("/vitality/".length()), params);
        if (answer == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        sendSealed(ex, answer);
    }

    private void tracker(HttpExchange ex, String path) throws IOException {
        Map<String, String> form = readForm(ex);
        if (!"POST".equals(ex.getRequestMethod())
                || !("/track/active.php".equals(path) || "/track/retention.php".equals(path))) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (form.get("pkgName") == null || form.get("android_id") == null) {
            send(ex, 400, "text/plain", "pkgName and android_id required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject body = new JSONObject(true);
        body.put("code", 200);
        body.put("android_id", form.get("android_id"));
        send(ex, 200, "application/json", body.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private void service(HttpExchange ex, String path) throws IOException {
        String api = path.startsWith("/") ? path.substring(1) : path;
        if ("GET".equals(ex.getRequestMethod())) {
            JSONObject data = new JSONObject(true);
            data.put("api", api);
            data.put("query", parseQuery(ex.getRequestURI().getRawQuery()));
            JSONObject answer = new JSONObject(true);
            answer.put("resultCode", 200);
            answer.put("message", "ok");
            answer.put("data", data.toJSONString());
            send(ex, 200, "application/json", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } else {
            JSONObject params = openEnvelope(ex);
            if (params != null) {
                sendSealed(ex, vitality.service(api, params));
            }
        }
    }

    /** Serves the update package: the whole of it, or the asked Range (end clamped to the size). */
    private void download(HttpExchange ex, String path) throws IOException {
        if (!Vitality.UPDATE_PATH.equals(path) || !"GET".equals(ex.getRequestMethod())) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int size = updateFile.length;
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null) {
            send(ex, 200, "application/vnd.android.package-archive", updateFile);
            return;
        }
        Matcher m = RANGE.matcher(range.trim());
        long start = m.matches() ? Long.parseLong(m.group(1)) : -1;
        long end = m.matches() && !m.group(2).isEmpty() ? Long.parseLong(m.group(2)) : size - 1;
        if (start < 0 || start >= size || end < start) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        end = Math.min(end, size - 1);
        byte[] part = new byte[(int) (end - start + 1)];
        System.arraycopy(updateFile, (int) start, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        send(ex, 206, "application/vnd.android.package-archive", part);
    }

    /** Opens a signed request; a refused one is answered 403 here and gives null. */
    private JSONObject openEnvelope(HttpExchange ex) throws IOException {
        try {
            return JSON.parseObject(Envelope.open(readForm(ex)));
        } catch (Envelope.Refused e) {
            send(ex, 403, "text/plain", e.getMessage().getBytes(StandardCharsets.UTF_8));
            return null;
        }
    }

    private void sendSealed(HttpExchange ex, JSONObject jsResponse) throws IOException {
        String body = JSON.toJSONString(Envelope.seal(jsResponse.toJSONString()));
        send(ex, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String hostOf(HttpExchange ex) {
        URI uri = ex.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
        }
        if (host == null) {
            return "";
        }
        int colon = host.indexOf(':');
        return (colon >= 0 ? host.substring(0, colon) : host).toLowerCase();
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        return parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            out.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** The update package: a zip (as an APK is) with a note and a filler, the same on every start. */
    private static byte[] buildUpdateFile() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("README.txt"));
                zip.write(("开发用更新包（后端替身提供），版本 " + Vitality.LATEST_VERSION + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
                byte[] filler = new byte[96 * 1024];
                new Random(Vitality.LATEST_VERSION).nextBytes(filler);
                zip.putNextEntry(new ZipEntry("assets/filler.bin"));
                zip.write(filler);
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
