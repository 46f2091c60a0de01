/*
 * Stand-in for the school's API server, which can't be had: JDK HttpServer plus Gson, one
 * handler for each path the app posts to, state in memory seeded from data/seed.json. Tests and
 * the start command run it in-process; the app reaches it through the `school.api` setting.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

public class SchoolServer {

    /** One endpoint: the request's fields (files as their bytes' text length) in, the reply out. */
    public interface Handler {
        Object handle(Request req) throws Exception;
    }

    public static class Request {
        public final Map<String, String> params = new HashMap<String, String>();
        public final Map<String, byte[]> files = new HashMap<String, byte[]>();

        public String get(String name) {
            return params.get(name);
        }

        public int getInt(String name, int def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : Integer.parseInt(v);
        }
    }

    public final JsonObject db;
    private final Map<String, Handler> handlers = new HashMap<String, Handler>();
    private final HttpServer http;

    public SchoolServer() throws IOException {
        try (InputStream in = SchoolServer.class.getResourceAsStream("/seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Account.register(this);
        Community.register(this);
        Child.register(this);
        Discover.register(this);
        Courses.register(this);
        Votes.register(this);
        Cart.register(this);
        Coupons.register(this);
        Messages.register(this);
        Home.register(this);
        Main.register(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server and points the app's requests at it. */
    public static SchoolServer start() throws IOException {
        SchoolServer server = new SchoolServer();
        System.setProperty("school.api", server.url());
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    // ---- state helpers used by the handlers ----

    public JsonArray list(String key) {
        return db.getAsJsonArray(key);
    }

    /** The first object of db[key] whose field equals value, or null. */
    public JsonObject find(String key, String field, String value) {
        for (JsonElement e : list(key)) {
            JsonElement f = e.getAsJsonObject().get(field);
            if (f != null && !f.isJsonNull() && f.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The next free id of db[key]: above every object's "id", and at least from. */
    public long nextId(String key, long from) {
        for (JsonElement e : list(key)) {
            from = Math.max(from, e.getAsJsonObject().get("id").getAsLong() + 1);
        }
        return from;
    }

    /** Whether object e's field (which it must have) equals value. */
    public static boolean is(JsonElement e, String field, String value) {
        return e.getAsJsonObject().get(field).getAsString().equals(value);
    }

    /** The objects of list that pass test, in order. */
    public static JsonArray where(JsonArray list, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (test.test(e.getAsJsonObject())) {
                out.add(e);
            }
        }
        return out;
    }

    public static JsonArray where(JsonArray list, String field, String value) {
        return where(list, o -> is(o, field, value));
    }

    /** Each object of list turned by f, in order. */
    public static JsonArray map(JsonArray list, Function<JsonObject, JsonElement> f) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            out.add(f.apply(e.getAsJsonObject()));
        }
        return out;
    }

    /** The first object of list, or null. */
    public static JsonObject first(JsonArray list) {
        return list.isEmpty() ? null : list.get(0).getAsJsonObject();
    }

    /** Page pageNo (from 1) of list, size items a page; none for pageNo < 1. */
    public static JsonArray page(JsonArray list, int pageNo, int size) {
        JsonArray out = new JsonArray();
        for (int i = (pageNo - 1) * size; i >= 0 && i < list.size() && i < pageNo * size; i++) {
            out.add(list.get(i));
        }
        return out;
    }

    /** Sets to's fields to from's, and returns to. */
    public static JsonObject copy(JsonObject to, JsonObject from, String... fields) {
        for (String f : fields) {
            to.add(f, from.get(f));
        }
        return to;
    }

    /** r with key set to value. */
    public static JsonObject with(JsonObject r, String key, JsonElement value) {
        r.add(key, value);
        return r;
    }

    /** A success reply carrying data. */
    public static JsonObject data(JsonElement data) {
        return with(ok(), "data", data);
    }

    public static JsonObject reply(String errorCode, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", errorCode);
        o.addProperty("msg", msg);
        o.addProperty("Msg", msg);
        return o;
    }

    public static JsonObject ok() {
        return reply("0", "成功");
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        int status = 200;
        try {
            if (path.startsWith("/files/")) {
                try (InputStream in = SchoolServer.class.getResourceAsStream(path)) {
                    if (in == null) {
                        throw new IllegalArgumentException("no file " + path);
                    }
                    out = in.readAllBytes();
                }
            } else {
                Handler h = handlers.get(path.replaceFirst("^/interface", ""));
                if (h == null) {
                    throw new IllegalArgumentException("no handler for " + path);
                }
                Request req = parse(ex);
                Object r = h.handle(req);
                out = r instanceof byte[] ? (byte[]) r
                        : (r instanceof String ? (String) r : new Gson().toJson(r)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = e instanceof IllegalArgumentException ? 404 : 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            if (status == 500) {
                e.printStackTrace();
            }
        }
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            form(query, req);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, type.substring(type.indexOf("boundary=") + 9), req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req);
        }
        return req;
    }

    private static void form(String s, Request req) {
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                req.params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Request req) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (headers.contains("filename=")) {
                req.files.put(name, bytes);
            } else {
                req.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }
}
