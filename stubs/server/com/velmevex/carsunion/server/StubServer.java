/*
 * Stand-in for the app's backend (not the real server): a small working replacement on the JDK's
 * HttpServer at 127.0.0.1. The app's fixed addresses reach it through the JVM proxy settings, which
 * start() sets. Data come from seed.json into memory; each API class registers the paths it serves.
 */
package com.velmevex.carsunion.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public class StubServer {
    public interface Api extends Function<Request, Object> {
    }

    /** One call: its path, form fields, and an uploaded file if it was multipart. */
    public static class Request {
        public final String path;
        public final Map<String, String> params;
        public byte[] file;
        public String fileName;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        public String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private static StubServer instance;
    public static final Gson gson = new Gson();

    public final JsonObject store;
    /** The SMS gateway stand-in: the last code "sent" to each phone. */
    public final Map<String, String> smsCodes = new HashMap<>();
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Api> apis = new HashMap<>();
    private final HttpServer http;
    private final ServerSocket socks;
    private final Random random = new Random();
    /** Calls (HTTP and line-up socket) being served now, and when the last one ended. */
    private final AtomicInteger open = new AtomicInteger();
    private volatile long lastCall;

    private StubServer() throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            store = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        AccountApi.register(this);
        HomeApi.register(this);
        MonitorApi.register(this);
        CarMapsApi.register(this);
        SiteApi.register(this);
        StatsApi.register(this);
        LineupApi.register(this);
        FriendApi.register(this);
        HomeV4Api.register(this);
        ActSitesApi.register(this);
        socks = LineupApi.front(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server once and points the JVM's HTTP proxy at it. */
    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.port()));
            System.setProperty("http.nonProxyHosts", "");
            System.setProperty("socksProxyHost", "127.0.0.1");
            System.setProperty("socksProxyPort", String.valueOf(instance.socksPort()));
        }
        return instance;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The line-up socket's SOCKS5 front. */
    public int socksPort() {
        return socks.getLocalPort();
    }

    /** Marks a call as begun (true) or ended (false). */
    void busy(boolean begin) {
        if (begin) {
            open.incrementAndGet();
        } else {
            lastCall = System.currentTimeMillis();
            open.decrementAndGet();
        }
    }

    /** True when no call is being served and none has ended in the last ms milliseconds. */
    public boolean quietFor(long ms) {
        return open.get() == 0 && System.currentTimeMillis() - lastCall >= ms;
    }

    public void serve(String path, Api api) {
        apis.put(path, api);
    }

    public JsonArray table(String name) {
        synchronized (store) {
            if (!store.has(name)) {
                store.add(name, new JsonArray());
            }
            return store.getAsJsonArray(name);
        }
    }

    /** The first row of a table whose field equals the value, or null. */
    public JsonObject find(String table, String field, String value) {
        synchronized (store) {
            for (JsonElement e : table(table)) {
                JsonObject o = e.getAsJsonObject();
                if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                    return o;
                }
            }
            return null;
        }
    }

    /** Sends a new code to the phone (prints it, as a gateway would deliver it) and keeps it. */
    public String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** A field as text, "" when the row or the field is missing or null. */
    static String str(JsonObject o, String field) {
        return o != null && o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** A day written y-M-d, with or without a time after it. */
    static LocalDate date(String text) {
        return LocalDate.parse(text.trim().split(" ")[0], DateTimeFormatter.ofPattern("y-M-d"));
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        busy(true);
        try {
            answer(ex);
        } finally {
            busy(false);
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = readAll(ex.getRequestBody());
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/app_download/") || files.containsKey(path)) {
                out = files.containsKey(path) ? files.get(path) : resource(path);
                type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg" : "image/png";
                if (out == null) {
                    status = 404;
                    out = new byte[0];
                }
            } else if (apis.containsKey(path)) {
                Request request = new Request(path, new HashMap<>());
                parseForm(ex.getRequestURI().getRawQuery(), request.params);
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                if (contentType != null && contentType.startsWith("multipart/form-data")) {
                    parseMultipart(body, contentType.substring(contentType.indexOf("boundary=") + 9), request);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), request.params);
                }
                synchronized (store) {  // the HTTP threads, the line-up socket's thread and the tests meet here
                    Object answer = apis.get(path).apply(request);
                    out = (answer instanceof String ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
                }
            } else {
                status = 404;
                out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] resource(String path) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(path)) {
            return in == null ? null : readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String data = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = between(head, "name=\"");
            String fileName = between(head, "filename=\"");
            if (fileName != null) {
                request.file = data.getBytes(StandardCharsets.ISO_8859_1);
                request.fileName = fileName;
            } else if (name != null) {
                request.params.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String s, String start) {
        int i = s.indexOf(start);
        return i < 0 ? null : s.substring(i + start.length(), s.indexOf('"', i + start.length()));
    }
}
