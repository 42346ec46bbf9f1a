/*
 * Stand-in for the app's backend server, which can't be had: a small HTTP server on 127.0.0.1 and a
 * free port (JDK com.sun.net.httpserver) that keeps its data in memory, loaded at start from
 * stubs/server/data.json, and serves the endpoints the app calls from that data. Legacy "*.do"
 * answers use the code/msg/data envelope, "app/v1" and "v1" answers success/message/data.
 * start() points the app at it through the jalsarex.base_url and jalsarex.api_url settings.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class Backend {

    /** What one call brings: the path after the base URL, its parameters and the caller's token. */
    public static class Call {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<String, String>();
        public JSONObject body = new JSONObject();
        /** The request body as sent, e.g. a JSON array that does not fit body. */
        public String rawBody = "";
        public String contentType = "";
        public String token;

        public String get(String key) {
            String value = params.get(key);
            if (value == null && body.get(key) != null) {
                value = body.getString(key);
            }
            return value;
        }

        public int getInt(String key, int fallback) {
            String value = get(key);
            try {
                return value == null || value.isEmpty() ? fallback : Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** The path segment after the given prefix, e.g. the id in "app/v1/musician/12". */
        public String tail(String prefix) {
            String rest = path.substring(prefix.length());
            int slash = rest.indexOf('/');
            return slash < 0 ? rest : rest.substring(0, slash);
        }
    }

    public interface Handler {
        JSONObject handle(Call call) throws Exception;
    }

    private final HttpServer http;
    /** All stored records, by collection name, as loaded from data.json and changed by calls. */
    public final JSONObject data;
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    /** Issued tokens: token -> user id. */
    public final Map<String, Integer> tokens = new LinkedHashMap<String, Integer>();
    public final List<String> requests = new ArrayList<String>();

    public Backend() throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        AppApi.register(this);
        LegacyApi.register(this);
    }

    private static File dataFile() {
        File file = new File("stubs/server/data.json");
        return file.exists() ? file : new File(System.getProperty("user.dir"), "stubs/server/data.json");
    }

    /** Starts a backend and points the app's settings at it. */
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.http.start();
        String url = backend.baseUrl();
        System.setProperty("jalsarex.base_url", url);
        System.setProperty("jalsarex.api_url", url);
        return backend;
    }

    /** Puts the stored data back as data.json gives it and forgets issued tokens. */
    public synchronized void reset() throws IOException {
        data.clear();
        data.putAll(JSON.parseObject(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)));
        tokens.clear();
        requests.clear();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Registers a handler for a path; a path ending in '/' also takes every longer path under it. */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * Runs a test's reading (or its own change) of the stored data, tokens or requests while no
     * call is being served: the server changes them only while it holds this same lock. Stored
     * records and lists come back as copies, so the test reads them safely later too.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T read(Callable<T> reading) throws Exception {
        T value = reading.call();
        return value instanceof JSON ? (T) JSON.parse(JSON.toJSONString(value)) : value;
    }

    public JSONArray list(String name) {
        JSONArray list = data.getJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            data.put(name, list);
        }
        return list;
    }

    public JSONObject find(String name, String key, Object value) {
        for (Object o : list(name)) {
            JSONObject item = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(item.getString(key))) {
                return item;
            }
        }
        return null;
    }

    public JSONArray filter(String name, String key, Object value) {
        JSONArray out = new JSONArray();
        for (Object o : list(name)) {
            JSONObject item = (JSONObject) o;
            if (value != null && String.valueOf(value).equals(item.getString(key))) {
                out.add(item);
            }
        }
        return out;
    }

    public int nextId(String name) {
        int max = 0;
        for (Object o : list(name)) {
            Integer id = ((JSONObject) o).getInteger("id");
            if (id != null && id > max) {
                max = id;
            }
        }
        return max + 1;
    }

    public String issueToken(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The logged-in user of a call, by its jalsarex_token header, or null. */
    public JSONObject user(Call call) {
        Integer id = call.token == null ? null : tokens.get(call.token);
        return id == null ? null : find("users", "id", id);
    }

    /** One page of a list: pageNo from 1, pageSize items. */
    public static JSONArray page(JSONArray all, Call call, int defaultSize) {
        int size = call.getInt("pageSize", defaultSize);
        int pageNo = Math.max(1, call.getInt("pageNo", 1));
        JSONArray out = new JSONArray();
        for (int i = (pageNo - 1) * size; i < all.size() && i < pageNo * size; i++) {
            out.add(all.get(i));
        }
        return out;
    }

    /** Envelope of the "*.do" family. */
    public static JSONObject doAnswer(boolean ok, String msg, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("code", ok ? "000000" : "999999");
        answer.put("msg", msg);
        answer.put("data", data);
        return answer;
    }

    /** Envelope of the "app/v1" and "v1" family. */
    public static JSONObject v1Answer(boolean ok, String message, Object data) {
        JSONObject answer = new JSONObject();
        answer.put("success", ok);
        answer.put("message", message);
        answer.put("needLogin", false);
        answer.put("data", data);
        return answer;
    }

    /** An answer sent as the given text rather than as JSON, e.g. a page a web view loads. */
    public static JSONObject textAnswer(String contentType, String text) {
        JSONObject answer = new JSONObject();
        answer.put(" contentType", contentType);
        answer.put(" text", text);
        return answer;
    }

    public static JSONObject needLogin() {
        JSONObject answer = v1Answer(false, "请先登录", null);
        answer.put("needLogin", true);
        return answer;
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject answer;
        int status = 200;
        try {
            Call call = new Call();
            call.method = exchange.getRequestMethod();
            // callers may start the path with "/", and may join parameters with "&" without a "?"
            // a path sent as "//app/..." is read by URI as authority "app": put it back in front
            String lead = exchange.getRequestURI().getRawAuthority();
            call.path = ((lead == null ? "" : lead) + exchange.getRequestURI().getRawPath()).replaceFirst("^/+", "");
            int amp = call.path.indexOf('&');
            if (amp >= 0) {
                readQuery(call.path.substring(amp + 1), call.params);
                call.path = call.path.substring(0, amp);
            }
            call.token = exchange.getRequestHeaders().getFirst("jalsarex_token");
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            call.contentType = type == null ? "" : type;
            readQuery(exchange.getRequestURI().getRawQuery(), call.params);
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
            call.rawBody = body;
            if (call.contentType.startsWith("multipart/form-data")) {
                readParts(body, call.contentType, call.params);
            } else if (body.startsWith("{")) {
                call.body = JSON.parseObject(body);
            } else if (!body.isEmpty() && !body.startsWith("[")) {
                readQuery(body, call.params);
            }
            synchronized (this) {
                requests.add(call.method + " " + call.path + " " + call.params + " " + call.body);
                Handler handler = lookup(call.path);
                answer = handler == null ? null : handler.handle(call);
            }
            if (answer == null) {
                status = 404;
                answer = call.path.endsWith(".do") ? doAnswer(false, "no such call", null)
                        : v1Answer(false, "no such call", null);
            }
        } catch (Exception e) {
            status = 500;
            answer = v1Answer(false, String.valueOf(e), null);
        }
        boolean text = answer.containsKey(" text");
        byte[] out = (text ? answer.getString(" text") : answer.toJSONString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text ? answer.getString(" contentType") : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    private Handler lookup(String path) {
        Handler exact = routes.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private static void readQuery(String query, Map<String, String> into) throws IOException {
        if (query == null) {
            return;
        }
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Form fields of a multipart body; a file part gives its file name under the part's name. */
    private static void readParts(String body, String contentType, Map<String, String> into) {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(at + 9).replace("\"", "").trim();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = part.substring(0, end);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) {
                continue;
            }
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            into.put(name.group(1), file.find() ? file.group(1) : value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
