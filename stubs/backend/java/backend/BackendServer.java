package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend server, which is not to be had: a small working replacement
 * written from the app's callers (see shared/API.md). It keeps its whole state in memory as one
 * JSON tree loaded from the seed file (system property "backend.seed", default
 * "stubs/backend/seed.json") and computes every answer from that state. Query-string, form-body and
 * multipart fields are merged into one parameter map. Each request is logged to stdout, and each
 * captcha it "sends by SMS" is printed there too (the SMS gateway's stand-in).
 *
 * <p>Paths and rules live in {@link Endpoints}; this class is the HTTP plumbing.
 */
public class BackendServer {

    /** A failed request: the message goes back to the app in the envelope. */
    static final class Fail extends RuntimeException {
        Fail(String message) { super(message); }
    }

    /** One request as the endpoints see it. */
    static final class Call {
        final Map<String, String> p = new LinkedHashMap<>();
        byte[] fileBytes;
        String fileName = "";
        String fileContentType = "application/octet-stream";
        String baseUrl;

        /** The parameter, or "" when missing. */
        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        /** The parameter; missing or empty fails with the message. */
        String need(String key, String message) {
            String v = get(key);
            if (v.isEmpty() || v.equals("null")) throw new Fail(message);
            return v;
        }
    }

    interface Endpoint {
        Object handle(Call c) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    /** Bytes of uploaded images by image id. */
    final Map<String, byte[]> files = new HashMap<>();
    private JSONObject state;

    private BackendServer(int port) throws IOException {
        this.port = port;
        reset();
        new Endpoints(this).register(routes);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
    }

    /** Starts the server on localhost:port, seeded from the seed file. */
    public static BackendServer start(int port) {
        try {
            BackendServer b = new BackendServer(port);
            b.server.start();
            System.out.println("[backend] listening on http://localhost:" + port + " (seed " + seedPath() + ")");
            return b;
        } catch (IOException e) {
            throw new RuntimeException("backend: cannot start on port " + port, e);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the seed state; uploaded files and captchas are dropped. */
    public synchronized void reset() {
        try {
            String text = new String(Files.readAllBytes(Paths.get(seedPath())), StandardCharsets.UTF_8);
            JSONObject s = new JSONObject(text);
            JSONArray flat = new JSONArray();
            flattenRegions(s.getJSONArray("regions"), "1", 2, flat);
            s.put("regions", flat);
            s.put("captchas", new JSONObject());
            state = s;
            files.clear();
        } catch (Exception e) {
            throw new RuntimeException("backend: cannot load seed " + seedPath(), e);
        }
    }

    /** The last captcha "sent by SMS" to that phone, or null. */
    public synchronized String lastCaptcha(String mobilePhone) {
        return state.optJSONObject("captchas").optString(mobilePhone, null);
    }

    /** The live state tree (users, cargos, transports, accounts, transactions, ...). */
    public synchronized JSONObject state() {
        return state;
    }

    public int port() { return port; }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }

    private static String seedPath() {
        return System.getProperty("backend.seed", "stubs/backend/seed.json");
    }

    /** Seed rows are [regionCode, regionName, abbname, zip, children?]. */
    private static void flattenRegions(JSONArray rows, String parent, int type, JSONArray out) throws Exception {
        for (int i = 0; i < rows.length(); i++) {
            JSONArray r = rows.getJSONArray(i);
            out.put(new JSONObject().put("regionCode", r.getString(0)).put("parentCode", parent)
                    .put("regionName", r.getString(1)).put("regionType", type)
                    .put("abbname", r.getString(2)).put("zip", r.getString(3)));
            if (r.length() > 4) flattenRegions(r.getJSONArray(4), r.getString(0), type + 1, out);
        }
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (method.equals("GET") && path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            Call c = new Call();
            String host = ex.getRequestHeaders().getFirst("Host");
            c.baseUrl = "http://" + (host == null || host.isEmpty() ? "localhost:" + port : host);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type.toLowerCase();
            if (type.startsWith("multipart/")) {
                parseMultipart(body, boundary(ex.getRequestHeaders().getFirst("Content-Type")), c);
            } else if (body.length > 0 && !type.contains("json")) {
                parseForm(new String(body, StandardCharsets.UTF_8), c.p);
            }
            parseForm(ex.getRequestURI().getRawQuery(), c.p); // body fields win over query slots
            System.out.println("[backend] " + method + " " + path + " " + c.p
                    + (c.fileBytes != null ? " file=" + c.fileName + " (" + c.fileBytes.length + " bytes)" : ""));

            JSONObject reply = new JSONObject();
            Endpoint e = routes.get(method + " " + path);
            if (e == null) {
                boolean known = routes.keySet().stream().anyMatch(k -> k.endsWith(" " + path));
                reply.put("code", known ? 405 : 404).put("message", known ? "请求方法不支持" : "接口不存在");
            } else {
                try {
                    Object content;
                    synchronized (this) { content = e.handle(c); }
                    reply.put("code", 0).put("message", "操作成功")
                            .put("content", content == null ? JSONObject.NULL : content);
                } catch (Fail f) {
                    reply.put("code", 1).put("message", f.getMessage());
                } catch (Exception x) {
                    x.printStackTrace();
                    reply.put("code", 500).put("message", "服务器内部错误");
                }
            }
            String text = reply.toString();
            System.out.println("[backend]   -> " + text.substring(0, Math.min(300, text.length())));
            send(ex, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception x) {
            x.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String id) throws IOException {
        byte[] data;
        String type = "application/octet-stream";
        synchronized (this) {
            data = files.get(id);
            JSONObject img = Endpoints.find(state.optJSONArray("images"), "imageId", id);
            if (img != null) type = img.optString("contentType", type);
        }
        System.out.println("[backend] GET /files/" + id + (data == null ? " -> 404" : " -> " + data.length + " bytes"));
        if (data == null) send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Adds a=b&c=d pairs (URL-decoded, UTF-8) that are not yet in the map. */
    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.putIfAbsent(k, v);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1) : "";
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    /** Text parts become params; the part with a filename is the uploaded file. */
    private static void parseMultipart(byte[] body, String boundary, Call c) {
        if (boundary.isEmpty()) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(body, blank, start);
            if (hdrEnd >= 0 && hdrEnd < next) {
                String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, hdrEnd + 4, Math.max(hdrEnd + 4, next - 2));
                Matcher name = NAME.matcher(headers), file = FILENAME.matcher(headers);
                if (file.find()) {
                    c.fileBytes = data;
                    c.fileName = file.group(1);
                    Matcher t = PART_TYPE.matcher(headers);
                    if (t.find()) c.fileContentType = t.group(1);
                } else if (name.find()) {
                    c.p.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
