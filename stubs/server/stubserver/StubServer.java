/*
 * Stand-in for the app's backend: the server behind the "msvr://" scheme (and the "img://" image
 * host under /img/), which src/main/assets/config.json points at http://127.0.0.1:18680/.
 * A small HTTP server on 127.0.0.1 built on the JDK's com.sun.net.httpserver only. It reads
 * requests the way the app sends them (BusinessRequest / MSHttpRequestParams: GET query, POST
 * form, JSON, base64 JSON or multipart; session token in the "_token" header or the "STOKEN"
 * param) and answers in the envelope BusinessJsonResponseHandler reads:
 * {"success": boolean, "status": string, "msg": string, "result": any}.
 * It keeps users, sessions, SMS codes, uploads and the rest in memory (Store) and computes each
 * answer from what was sent and stored. Endpoints live in AccountApi, HomeApi, ForumApi, BottleApi, WantedApi and ImApi (the IM
 * server the IM client stand-in connects, sends and polls through).
 *
 * Run by hand: java stubserver.StubServer [port]   (default 18680; prints each request and each
 * SMS code, as an SMS gateway would). Tests: StubServer.start(18680), then the public static
 * hooks of Store (lastSmsCode, feedbacks, ...).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    public static final int DEFAULT_PORT = 18680;

    /** Answers one endpoint: returns the envelope's "result", or throws ApiError for success=false. */
    public interface Handler {
        Object handle(Request request) throws ApiError;
    }

    /** A business failure: {"success":false,"status":status,"msg":msg}. */
    public static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        public final String status;

        public ApiError(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A handler result sent as it is, outside the envelope (images and the like). */
    public static final class Raw {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Raw(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** An uploaded file part. */
    public static final class Upload {
        public final String name;
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        public Upload(String name, String fileName, String contentType, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** What the app sent: method, path, headers, params (query + body) and file parts. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Upload> files = new LinkedHashMap<>();

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }

        /** A param that must be non-empty, else a business error naming it. */
        public String required(String name) throws ApiError {
            String v = params.get(name);
            if (v == null || v.trim().isEmpty()) {
                throw new ApiError(Store.STATUS_BAD_PARAM, "缺少参数 " + name);
            }
            return v.trim();
        }

        /** The session token: the "_token" header, else the "STOKEN" param, else the "STOKEN" cookie. */
        public String token() {
            String t = header("_token");
            if (t == null || t.isEmpty()) t = params.get("STOKEN");
            String cookie = header("cookie");
            if ((t == null || t.isEmpty()) && cookie != null && cookie.startsWith("STOKEN=")) t = cookie.substring(7);
            return t == null ? "" : t;
        }
    }

    private static StubServer running;
    private static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    private static PrintStream log = System.out;

    private final HttpServer http;
    private final ExecutorService executor;
    private final int port;

    private StubServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
    }

    /** Starts the server on 127.0.0.1:port, or returns the one already running. */
    public static synchronized StubServer start(int port) {
        if (running != null) {
            return running;
        }
        registerRoutes();
        try {
            StubServer server = new StubServer(port);
            server.http.start();
            running = server;
            log("stub server listening on http://127.0.0.1:" + port + "/");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("stub server cannot listen on port " + port, e);
        }
    }

    /** Stops the running server (its in-memory state stays; see Store.reset). */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** Adds or replaces the handler of one path, e.g. "appUser/login.action". */
    public static void route(String path, Handler handler) {
        ROUTES.put(normalize(path), handler);
    }

    private static void registerRoutes() {
        AccountApi.register();
        HomeApi.register();
        ImApi.register();
        ForumApi.register();
        BottleApi.register();
        WantedApi.register();
        ContactsApi.register();
        PeipeiApi.register();
        LegacyApi.register();
        GroupApi.register();
        ProfileApi.register();
        WorksApi.register();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        // The executor's threads are daemons: keep the process alive.
        try {
            Thread.currentThread().join();
        } catch (InterruptedException ignore) {
        }
    }

    static void log(String line) {
        synchronized (StubServer.class) {
            log.println("[stub-server] " + line);
            log.flush();
        }
    }

    private static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        while (p.startsWith("/")) p = p.substring(1);
        return p;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = normalize(ex.getRequestURI().getRawPath());
            path = percentDecode(path);
            if (path.startsWith("showme/")) path = path.substring(7); // the other version's stack (LegacyApi)
            Request req = new Request(ex.getRequestMethod().toUpperCase(Locale.ROOT), path);
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                if (!h.getValue().isEmpty()) {
                    req.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                }
            }
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                // The app percent-encodes query keys and values, a space as %20.
                parsePairs(query, req.params, false);
            }
            byte[] body = readAll(ex.getRequestBody());
            parseBody(req, body);

            log(req.method + " /" + req.path + " " + req.params
                    + (req.files.isEmpty() ? "" : " files=" + describe(req.files))
                    + (req.token().isEmpty() ? "" : " token=" + req.token()));

            if (path.startsWith("img/")) {
                send(ex, HomeApi.image(path.substring(4)));
                return;
            }
            Handler handler = ROUTES.get(path);
            if (handler == null) {
                Map<String, Object> env = envelope(false, "404", "no such endpoint: /" + path, null);
                send(ex, 404, "application/json; charset=utf-8", Json.write(env).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> env;
            try {
                Object result = handler.handle(req);
                if (result instanceof Raw) {
                    send(ex, (Raw) result);
                    return;
                }
                env = envelope(true, Store.STATUS_OK, "", result);
            } catch (ApiError e) {
                env = envelope(false, e.status, e.getMessage(), null);
            }
            String text = Json.write(env);
            log("  -> " + (text.length() > 600 ? text.substring(0, 600) + "..." : text));
            send(ex, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            log("  !! " + t);
            t.printStackTrace(log);
            String text = Json.write(envelope(false, "500", "server error: " + t, null));
            send(ex, 500, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> envelope(boolean success, String status, String msg, Object result) {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("success", success);
        env.put("status", status);
        env.put("msg", msg);
        env.put("result", result);
        return env;
    }

    private static void send(HttpExchange ex, Raw raw) throws IOException {
        send(ex, raw.code, raw.contentType, raw.body);
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private static String describe(Map<String, Upload> files) {
        StringBuilder sb = new StringBuilder("{");
        for (Upload u : files.values()) {
            if (sb.length() > 1) sb.append(", ");
            sb.append(u.name).append('=').append(u.fileName).append(" (").append(u.data.length).append(" bytes)");
        }
        return sb.append('}').toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Form, JSON, base64 JSON ("text/html", as MSHttpRequestParams sends it) or multipart. */
    private static void parseBody(Request req, byte[] body) {
        if (body.length == 0) return;
        String type = req.header("content-type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            parseMultipart(req, body, type);
        } else if (type.startsWith("application/json")) {
            putJson(req.params, new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("text/html")) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            try {
                text = new String(Base64.getDecoder().decode(padBase64(text)), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException ignore) {
            }
            putJson(req.params, text);
        } else if (body[0] == '{' || body[0] == '[') {
            putJson(req.params, new String(body, StandardCharsets.UTF_8)); // a JSON body sent as a form
        } else {
            parsePairs(new String(body, StandardCharsets.UTF_8), req.params, true);
        }
    }

    private static String padBase64(String s) {
        s = s.replace("\n", "").replace("\r", "");
        while (s.length() % 4 != 0) s += "=";
        return s;
    }

    private static void putJson(Map<String, String> params, String text) {
        try {
            Object v = Json.parse(text);
            if (v instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    Object val = e.getValue();
                    params.put(String.valueOf(e.getKey()),
                            val == null ? "" : (val instanceof String ? (String) val : Json.write(val)));
                }
            } else if (v instanceof List) {
                params.put("body", text);
            }
        } catch (RuntimeException ignore) {
        }
    }

    private static void parsePairs(String text, Map<String, String> params, boolean form) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(form ? formDecode(k) : percentDecode(k), form ? formDecode(v) : percentDecode(v));
        }
    }

    private static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Percent-decoding only ('+' stays '+'), leaving malformed escapes as they are. */
    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == '%' && i + 2 < bytes.length) {
                int hi = Character.digit(bytes[i + 1], 16);
                int lo = Character.digit(bytes[i + 2], 16);
                if (hi >= 0 && lo >= 0) {
                    out.write((hi << 4) + lo);
                    i += 2;
                    continue;
                }
            }
            out.write(b);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISP_NAME = Pattern.compile("(?i)[; ]name=\"([^\"]*)\"");
    private static final Pattern DISP_FILE = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    private static void parseMultipart(Request req, byte[] body, String type) {
        Matcher m = BOUNDARY.matcher(req.header("content-type"));
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next boundary
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > end) {
                pos = next;
                continue;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = null, fileName = null, contentType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = DISP_NAME.matcher(line);
                    if (n.find()) name = n.group(1);
                    Matcher f = DISP_FILE.matcher(line);
                    if (f.find()) fileName = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    contentType = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, new Upload(name, fileName, contentType, data));
                } else {
                    req.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
