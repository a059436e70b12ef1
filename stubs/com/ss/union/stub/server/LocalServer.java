/*
 * Stand-in for the SDK's own API servers (the hosts LoginUrls builds its URLs on), which can't be had here.
 * A JDK HttpServer on a free loopback port, answering from an in-memory store in the servers' common reply
 * shape: {"message":"success","data":...} or {"message":"error","data":{"error_code":..,"error_msg":..}},
 * with an x-tt-logid header.
 *
 * Convention: LocalServer.start() starts the one server of this class loader (later calls return it) and sets
 * the system properties "lg.sdk.host" / "lg.sdk.open.host" that UrlHosts reads when LoginUrls loads, so start it
 * before anything touches LoginUrls. Each area puts its routes in its own file in this package,
 * <Area>Routes.java, with a "public static void register(LocalServer server)" that calls
 * server.route(path, handler) for each path it answers, and adds one line to registerAll() below.
 * A handler gets the Request (query and form fields, multipart files, JSON body, gzip undone) and returns the
 * "data" value (JSONObject, JSONArray, String, null...), or throws LocalServer.ApiError for an error reply, or
 * returns LocalServer.raw(json) to send a whole reply of its own.
 * Areas keep their state in server.store (cleared by reset()), or in their Routes class.
 */
package com.ss.union.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class LocalServer {

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** An error reply: {"message":"error","data":{"error_code":code,"error_msg":message}}. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static class Request {
        public String method;
        public String path;
        public Map<String, String> headers = new LinkedHashMap<>();
        public Map<String, String> query = new LinkedHashMap<>();
        /** Form fields, and the text parts of a multipart body. */
        public Map<String, String> form = new LinkedHashMap<>();
        /** The file parts of a multipart body: field name to files. */
        public Map<String, List<Part>> files = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        /** A query or form field. */
        public String param(String name) {
            return form.containsKey(name) ? form.get(name) : query.get(name);
        }

        public JSONObject json() throws Exception {
            return new JSONObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    public static class Part {
        public final String fileName;
        public final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    private static final class Raw {
        final JSONObject reply;

        Raw(JSONObject reply) {
            this.reply = reply;
        }
    }

    /** Returned by a handler: sends this JSON as the whole reply. */
    public static Object raw(JSONObject reply) {
        return new Raw(reply);
    }

    private static final class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    /** Returned by a handler: sends this text as a web page (text/html). */
    public static Object html(String html) {
        return new Page(html);
    }

    private static LocalServer instance;

    public final Map<String, Object> store = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final AtomicLong logIds = new AtomicLong();
    private final HttpServer server;

    private LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "LocalServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::serve);
        server.start();
        registerAll();
    }

    public static synchronized LocalServer start() {
        if (instance == null) {
            try {
                instance = new LocalServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("lg.sdk.host", instance.url());
        System.setProperty("lg.sdk.open.host", instance.url());
        return instance;
    }

    private void registerAll() {
        StartRoutes.register(this);
        LoginRoutes.register(this);
        AccountRoutes.register(this);
        RealNameRoutes.register(this);
        FeedbackRoutes.register(this);
        MailRoutes.register(this);
        ShareRoutes.register(this);
        VappRoutes.register(this);
    }

    /** http://127.0.0.1:port, with no slash at the end. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** Forgets what the areas stored. */
    public void reset() {
        store.clear();
    }

    private void serve(HttpExchange exchange) throws IOException {
        JSONObject reply;
        try {
            Handler handler = routes.get(exchange.getRequestURI().getPath());
            if (handler == null) {
                send(exchange, 404, new JSONObject().put("message", "error").put("data",
                        new JSONObject().put("error_code", 404).put("error_msg", "no route " + exchange.getRequestURI().getPath())));
                return;
            }
            Object data = handler.handle(read(exchange));
            if (data instanceof Page) {
                send(exchange, 200, "text/html; charset=utf-8", ((Page) data).html.getBytes(StandardCharsets.UTF_8));
                return;
            }
            reply = data instanceof Raw ? ((Raw) data).reply
                    : new JSONObject().put("message", "success").put("data", data == null ? JSONObject.NULL : data);
        } catch (ApiError e) {
            reply = error(e.code, e.getMessage());
        } catch (Exception e) {
            reply = error(500, String.valueOf(e));
        }
        send(exchange, 200, reply);
    }

    private static JSONObject error(int code, String message) {
        try {
            return new JSONObject().put("message", "error")
                    .put("data", new JSONObject().put("error_code", code).put("error_msg", message));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("x-tt-logid", "log" + logIds.incrementAndGet());
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        // a client that asks for gzip gets the reply gzipped
        if (!head && String.valueOf(exchange.getRequestHeaders().getFirst("Accept-Encoding")).contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        parseFields(exchange.getRequestURI().getRawQuery(), request.query);
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(request.headers.get("content-encoding"))) {
            in = new GZIPInputStream(in);
        }
        request.body = readAll(in);
        String type = String.valueOf(request.headers.get("content-type"));
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseFields(new String(request.body, StandardCharsets.UTF_8), request.form);
        } else if (type.startsWith("multipart/form-data")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9));
        }
        return request;
    }

    private static void parseFields(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void parseMultipart(Request request, String boundary) {
        // ISO-8859-1 keeps one char per byte, so file bytes come back unchanged
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName == null) {
                request.form.put(name, new String(bytes, StandardCharsets.UTF_8));
            } else {
                request.files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Part(fileName, bytes));
            }
        }
    }

    private static String attribute(String head, String key) {
        int start = head.indexOf(" " + key + "=\"");
        if (start < 0) {
            return null;
        }
        start += key.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
