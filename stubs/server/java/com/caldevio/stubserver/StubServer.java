/*
 * Stand-in for the app's backend: the service host (BASE_URL), the CDN host (CDN_URL / CDN_ASSETS) and the file host of
 * its images and sounds. A small HTTP server (Http, on plain sockets) on 127.0.0.1 only (port from the command line, default 18765) plus the
 * same routes over HTTPS on port + 1 (the app builds CDN URLs with https://), a self-signed certificate made with the
 * JDK's keytool. Every API answer is the {code, msg, data} envelope; content comes from the data set in
 * stubs/server/data (class path folder server-data/), and what the app writes (login, profile, favourites,
 * subscriptions, history, coins, tasks, medals, orders) is kept per run in State.
 */
package com.caldevio.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StubServer {
    public static final int DEFAULT_PORT = 18765;
    /** The SMS code accepted for every 11-digit phone number. */
    public static final String SMS_CODE = "1234";
    /** Cookie of a logged-in user; the app keeps the cookie part containing "_HHDD_". */
    public static final String USER_COOKIE = "KD_HHDD_TOKEN";
    /** Cookie of an authorized device (tourist), set by security/refreshToken.json. */
    public static final String DEVICE_COOKIE = "KD_DEVICE";

    /** One request as the server received it, with the business code it answered and its headers (first value each). */
    public record Received(String method, String path, Map<String, String> params, Map<String, String> cookies, int code,
                           Map<String, String> headers) {
    }

    interface Handler {
        Object handle(Req r);
    }

    /** A business failure: answered with HTTP 200 and this code and msg in the envelope. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private record Route(boolean login, Handler handler) {
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String KEYSTORE_PASS = "stubserver";
    private static final Pattern PX_SUFFIX = Pattern.compile("_px_\\d+x\\d+(?=\\.[A-Za-z0-9]+$)");
    private static final Map<String, Route> ROUTES = new HashMap<>();
    private static final List<Received> RECEIVED = new CopyOnWriteArrayList<>();
    private static Http http;
    private static Http https;
    private static ExecutorService executor;
    private static int port;
    static Data data;
    static State state;

    static {
        StartRoutes.register();
        ContentRoutes.register();
        UserRoutes.register();
        StoreRoutes.register();
    }

    private StubServer() {
    }

    static void on(String path, Handler h) {
        ROUTES.put(path, new Route(false, h));
    }

    /** A route that answers 401 unless the request carries a valid login cookie. */
    static void onLogin(String path, Handler h) {
        ROUTES.put(path, new Route(true, h));
    }

    static Fail fail(int code, String msg) {
        return new Fail(code, msg);
    }

    /** Runs the server until the process is stopped: java com.caldevio.stubserver.StubServer [port]. */
    public static void main(String[] args) throws IOException, InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("StubServer on " + baseUrl() + (https != null ? " and " + httpsBaseUrl() : ""));
        Thread.currentThread().join();
    }

    /** Starts the server on 127.0.0.1:port (HTTP) and port + 1 (HTTPS) with fresh per-run state. */
    public static synchronized void start(int p) throws IOException {
        if (http != null) {
            return;
        }
        port = p;
        data = Data.load(baseUrl());
        state = new State(data);
        RECEIVED.clear();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http = new Http(new java.net.ServerSocket(p, 50, InetAddress.getByName("127.0.0.1")), executor, StubServer::serve);
        https = startHttps(p + 1);
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop();
            http = null;
        }
        if (https != null) {
            https.stop();
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** Forgets what the app wrote (sessions, favourites, history, coins, orders...) and the request log. */
    public static synchronized void reset() {
        if (data != null) {
            state = new State(data);
        }
        RECEIVED.clear();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    public static String httpsBaseUrl() {
        return https == null ? null : "https://127.0.0.1:" + (port + 1) + "/";
    }

    /** Every request received since start or reset, oldest first. */
    public static List<Received> requests() {
        return Collections.unmodifiableList(new ArrayList<>(RECEIVED));
    }

    /** The requests for one path, e.g. "user/codeLoginAndReg.json". */
    public static List<Received> requests(String path) {
        List<Received> list = new ArrayList<>();
        for (Received r : RECEIVED) {
            if (r.path().equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The latest request for a path, or null. */
    public static Received lastRequest(String path) {
        List<Received> list = requests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** The server forgets every login session, as when they expire: the next request with a login cookie gets 401. */
    public static synchronized void expireSessions() {
        state.expireSessions();
    }

    /** Orders stay unpaid; only a test marks one paid (order id or the outTradeNo of a top-up). */
    public static synchronized void markOrderPaid(String orderId) {
        state.markPaid(orderId);
    }

    // ---- HTTP ----

    private static void serve(Http.Exchange ex) {
        try {
            String path = ex.path;
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            if (path.startsWith("files/")) {
                serveFile(ex, path.substring("files/".length()));
                return;
            }
            if ("PUT".equals(ex.method) || path.equals(Oss.CALLBACK_PATH) || Oss.OBJECTS.containsKey(Oss.BUCKET + "/" + path)) {
                // the OSS stand-in (its objects too) and the upload callback it calls answer without the envelope
                Map<String, String> params = new java.util.LinkedHashMap<>();
                int code = Oss.serve(ex, path, params);
                RECEIVED.add(new Received(ex.method, path, Collections.unmodifiableMap(params), Map.of(), code, headers(ex)));
                return;
            }
            Req r = new Req(ex, path);
            Route route = ROUTES.get(path);
            int code;
            String msg = "success";
            Object out = null;
            if (route == null) {
                code = 404;
                msg = "no such api: " + path;
            } else {
                synchronized (StubServer.class) {
                    try {
                        if (r.hasUserCookie() && r.user() == null && !isAuthFree(path)) {
                            throw fail(401, "登录已过期,请重新登录");
                        }
                        if (route.login() && r.user() == null) {
                            throw fail(401, "请先登录");
                        }
                        out = route.handler().handle(r);
                        code = 200;
                    } catch (Fail f) {
                        code = f.code;
                        msg = f.getMessage();
                        r.setCookies.clear();
                        if (code == 401 && r.hasUserCookie() && r.user() == null) {
                            // the session is gone: the client's cookie store drops the stale login cookie
                            r.setCookie(USER_COOKIE, "; Max-Age=0; Expires=Thu, 01-Jan-1970 00:00:10 GMT");
                        }
                    }
                }
            }
            RECEIVED.add(new Received(ex.method, path, Collections.unmodifiableMap(r.params),
                    Collections.unmodifiableMap(r.cookies), code, headers(ex)));
            JsonObject env = new JsonObject();
            env.addProperty("code", code);
            env.addProperty("msg", msg);
            env.add("data", json(out));
            for (String c : r.setCookies) {
                ex.addHeader("Set-Cookie", c + "; Path=/");
            }
            ex.respond(route == null ? 404 : 200, "application/json; charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.respond(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> headers(Http.Exchange ex) {
        Map<String, String> map = new java.util.TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        ex.headers.forEach((k, v) -> map.put(k, v.get(0)));
        return Collections.unmodifiableMap(map);
    }

    /** Paths that never answer 401 for a stale login cookie: the authorization and login flow, config and CDN files. */
    private static boolean isAuthFree(String path) {
        return path.startsWith("security/") || path.startsWith("verifyCode/") || path.startsWith("assets/")
                || path.contains("login.json") || path.contains("codeLoginAndReg.json") || path.startsWith("register/")
                || path.equals("conf/getServiceIPList.json") || path.endsWith("category.json");
    }

    /** Serves a data file or an upload; "_px_WxH" size suffixes fall back to the plain file. Honours Range. */
    private static void serveFile(Http.Exchange ex, String rel) {
        byte[] body = rel.startsWith("upload/") ? state.upload(rel) : Data.resource("files/" + rel);
        if (body == null) {
            Matcher m = PX_SUFFIX.matcher(rel);
            if (m.find()) {
                body = Data.resource("files/" + m.replaceFirst(""));
            }
        }
        RECEIVED.add(new Received(ex.method, "files/" + rel, Map.of(), Map.of(), body == null ? 404 : 200, headers(ex)));
        if (body == null) {
            ex.respond(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = rel.endsWith(".png") ? "image/png" : rel.endsWith(".wav") ? "audio/wav"
                : rel.endsWith(".html") ? "text/html; charset=UTF-8" : rel.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
        try {
            ex.addHeader("Content-MD5", Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body)));
        } catch (Exception ignored) {
        }
        ex.addHeader("Accept-Ranges", "bytes");
        String range = ex.header("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            int start = se[0].isEmpty() ? 0 : Integer.parseInt(se[0].trim());
            int end = se.length > 1 && !se[1].isEmpty() ? Math.min(Integer.parseInt(se[1].trim()), body.length - 1) : body.length - 1;
            if (start >= body.length) {
                ex.addHeader("Content-Range", "bytes */" + body.length);
                ex.respond(416, type, new byte[0]);
                return;
            }
            byte[] part = new byte[end - start + 1];
            System.arraycopy(body, start, part, 0, part.length);
            ex.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            ex.respond(206, type, part);
            return;
        }
        ex.respond(200, type, body);
    }

    private static Http startHttps(int p) {
        try {
            File ks = new File(System.getProperty("java.io.tmpdir"), "kada-stubserver.p12");
            if (!ks.exists()) {
                File tmp = new File(ks.getPath() + "." + ProcessHandle.current().pid());
                Process pr = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                        "-genkeypair", "-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", tmp.getPath(), "-storepass", KEYSTORE_PASS, "-keypass", KEYSTORE_PASS).redirectErrorStream(true).start();
                pr.getInputStream().readAllBytes();
                pr.waitFor();
                Files.move(tmp.toPath(), ks.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, KEYSTORE_PASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(store, KEYSTORE_PASS.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            SSLServerSocket socket = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(p, 50, InetAddress.getByName("127.0.0.1"));
            return new Http(socket, executor, StubServer::serve);
        } catch (Exception e) {
            System.err.println("StubServer: no HTTPS on port " + p + ": " + e);
            return null;
        }
    }

    // ---- JSON helpers ----

    /** Turns a handler's result into the envelope's data: JSON as is, strings, numbers, booleans, maps and lists. */
    static JsonElement json(Object o) {
        if (o == null) {
            return JsonNull.INSTANCE;
        }
        if (o instanceof JsonElement e) {
            return e;
        }
        if (o instanceof String s) {
            return new JsonPrimitive(s);
        }
        if (o instanceof Number n) {
            return new JsonPrimitive(n);
        }
        if (o instanceof Boolean b) {
            return new JsonPrimitive(b);
        }
        if (o instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            for (Object x : c) {
                a.add(json(x));
            }
            return a;
        }
        return GSON.toJsonTree(o);
    }

    /** An object from key/value pairs: obj("a", 1, "b", "x"). */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            o.add((String) kv[i], json(kv[i + 1]));
        }
        return o;
    }

    /** The page of a list that pagingNumber (1-based) and pagingSize ask for. */
    static JsonArray page(Req r, List<? extends JsonElement> all) {
        int size = Math.max(1, r.num("pagingSize", 20));
        int from = (Math.max(1, r.num("pagingNumber", 1)) - 1) * size;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            a.add(all.get(i));
        }
        return a;
    }
}
