/*
 * Stand-in for the app's HTTP backend (the real server can't be had here). A small program on
 * 127.0.0.1 that serves every route the app calls, working on its own state, which starts from
 * the seed files in stubs/backend/seed/. Run on its own: `Backend <port>`; tests start it in-process.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    /** A route: answers a request with a JSON object (or a {@link Page}). */
    public interface Route {
        Object handle(Request req) throws Exception;
    }

    /** A non-JSON answer (an HTML page or a stored file). */
    public static class Page {
        final String type;
        final byte[] body;

        public Page(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    /** An uploaded file part. */
    public static class Upload {
        public final String fileName;
        public final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** One request: query, form and multipart text fields in {@link #params}, file parts in {@link #files}. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();

        Request(String path) {
            this.path = path;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name, int def) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    public static final Gson GSON = new Gson();

    /** The whole state: one array (or object) per top-level key of the seed files. */
    public final JsonObject db = new JsonObject();
    /** Uploaded files and the seed's photos, served back under /files/{name}. */
    public final Map<String, byte[]> stored = new HashMap<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final HttpServer server;
    private final File seedDir;
    private long nextId = 1000;

    public Backend(int port, File seedDir) throws IOException {
        this.seedDir = seedDir;
        reset();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(Thread.currentThread().isDaemon());
            return t;
        }));
        server.start();
    }

    /** Drops every change (a test's own routes too) and loads the seed files (and the seed's .jpg photos) again. */
    public synchronized void reset() throws IOException {
        routes.clear();
        AccountRoutes.register(this);
        registerRoutes();
        for (String k : db.keySet().toArray(new String[0])) {
            db.remove(k);
        }
        stored.clear();
        File[] seeds = seedDir.listFiles((d, n) -> n.endsWith(".json"));
        if (seeds != null) {
            Arrays.sort(seeds);
            for (File f : seeds) {
                JsonObject o = JsonParser.parseString(months(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                    db.add(e.getKey(), e.getValue());
                }
            }
        }
        File[] photos = seedDir.listFiles((d, n) -> n.endsWith(".jpg"));
        if (photos != null) {
            for (File f : photos) {
                stored.put(f.getName(), Files.readAllBytes(f.toPath()));
            }
        }
    }

    /** Seed dates relative to today: "{M0}" is this month ("yyyy-MM"), "{M-1}" the month before. */
    static String months(String text) {
        Matcher m = Pattern.compile("\\{M(-?\\d+)}").matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(out, YearMonth.now().plusMonths(Integer.parseInt(m.group(1))).toString());
        }
        m.appendTail(out);
        return out.toString();
    }

    private void registerRoutes() {
        InfoRoutes.register(this);
        PatrolRoutes.register(this);
        WorkRoutes.register(this);
        OtherRoutes.register(this);
        route("/files/", req -> {
            byte[] data = stored.get(req.path.substring("/files/".length()));
            return data == null ? null : new Page("image/jpeg", data);
        });
    }

    /** Starts the stand-in on a free port with the seed files of stubs/backend/seed, on daemon threads. */
    public static Backend start() throws Exception {
        Backend[] made = new Backend[1];
        Exception[] failed = new Exception[1];
        Thread t = new Thread(() -> {
            try {
                made[0] = new Backend(0, new File("stubs/backend/seed"));
            } catch (Exception e) {
                failed[0] = e;
            }
        });
        t.setDaemon(true); // the server's threads inherit it, so a test JVM can end
        t.start();
        t.join();
        if (failed[0] != null) {
            throw failed[0];
        }
        return made[0];
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Base address: the app's Config.HOST. */
    public String host() {
        return "http://127.0.0.1:" + port();
    }

    /** Registers a route and returns the one it replaces; a path ending in "/" takes every path below it. */
    public synchronized Route route(String path, Route r) {
        return routes.put(path, r);
    }

    /** A new id, unique in this server's life. */
    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    public JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The first row of a table whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    public static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    public static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ret", "0");
        o.addProperty("msg", "");
        return o;
    }

    /** Success with one field. */
    public static JsonObject ok(String key, JsonElement value) {
        JsonObject o = ok();
        o.add(key, value);
        return o;
    }

    /** The rows of a table whose field equals the value. */
    public List<JsonObject> rows(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** Server time, "yyyy-MM-dd HH:mm:ss". */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", "1");
        o.addProperty("msg", msg);
        return o;
    }

    /** Stores an upload and returns the address it is served back at. */
    public synchronized String store(String dir, Upload up) {
        String name = newId(dir + "_") + "_" + up.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        stored.put(name, up.data);
        return host() + "/files/" + name;
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Request req = new Request(path);
            parseForm(ex.getRequestURI().getRawQuery(), req);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), req);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), req);
            }
            Route r = routes.get(path);
            if (r == null) {
                for (Map.Entry<String, Route> e : routes.entrySet()) {
                    if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                        r = e.getValue();
                    }
                }
            }
            Object answer = r == null ? null : r.handle(req);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Page) {
                send(ex, 200, ((Page) answer).type, ((Page) answer).body);
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Request req) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                req.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                req.files.put(name, new Upload(fileName, data));
            } else if (name != null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = head.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int s = i + key.length() + 3;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = new Backend(port, new File(args.length > 1 ? args[1] : "stubs/backend/seed"));
        System.out.println("backend stand-in on " + b.host() + " (app: -Dlzhzz.host=" + b.host()
                + " -Dlzhzz.update=" + b.host() + "/htmarket/)");
    }
}
