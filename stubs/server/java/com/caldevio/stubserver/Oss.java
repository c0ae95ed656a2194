/*
 * Stand-in for Aliyun OSS, the object store that the recording screen uploads a recording to with the served OSS SDK
 * (the app's settings point its endpoint at this server), and for the app server's side of that upload:
 * - sts(): the temporary STS credentials that oss/awardSTS.json hands a logged-in user;
 * - PUT /<key> on the app's bucket, bound to this server's host name as OSS binds a custom domain to one bucket (the
 *   SDK then addresses the object by its key alone): PutObject, signed with those
 *   credentials (OSS header signature: HMAC-SHA1 of the canonical request with the access key secret) and carrying
 *   the security token; the object is kept, then OSS's upload callback runs: the callbackUrl of the x-oss-callback
 *   header is POSTed the callbackBody with ${object}, ${bucket}, ${size} and the x-oss-callback-var values filled in,
 *   and the callback's answer is the PUT's answer body, as OSS does;
 * - GET /<key>: a stored object;
 * - activity/mCallback.json: the app server's callback: it stores the user's published recording of an original
 *   audio and answers {status, uaId} (no envelope: OSS hands the body on as it is).
 */
package com.caldevio.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class Oss {
    static final String CALLBACK_PATH = "activity/mCallback.json";
    /** The bucket that the host name is bound to: the app's bucket of users' recordings. */
    static final String BUCKET = "hhdd-user";
    /** accessKeyId to {accessKeySecret, securityToken} of the credentials handed out. */
    private static final Map<String, String[]> CREDENTIALS = new ConcurrentHashMap<>();
    /** "bucket/key" to the stored object. */
    static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_WORK = new AtomicLong(1);

    private Oss() {
    }

    /** STSInfo: credentials valid for an hour. */
    static JsonObject sts(State.Account user) {
        String ak = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String sk = UUID.randomUUID().toString().replace("-", "");
        String token = Base64.getEncoder().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        CREDENTIALS.put(ak, new String[]{sk, token});
        return StubServer.obj("requestId", UUID.randomUUID().toString(), "ip", "127.0.0.1",
                "credentials", StubServer.obj("accessKeyId", ak, "accessKeySecret", sk, "securityToken", token,
                        "expiration", Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString()),
                "assumedRoleUser", StubServer.obj("arn", "acs:ram::kada:role/audio-upload/" + user.id, "assumedRoleId", ak));
    }

    /** Serves a PUT or the upload callback; params gets what the request logs. Answers the status code sent. */
    static int serve(Http.Exchange ex, String path, Map<String, String> params) {
        if (path.equals(CALLBACK_PATH)) {
            Req r = new Req(ex, path);
            params.putAll(r.params);
            return callback(ex, r);
        }
        String bucket = BUCKET;
        String key = path;
        if (!"PUT".equals(ex.method)) {
            // a stored object, read back as OSS serves a public-read bucket
            ex.respond(200, "application/octet-stream", OBJECTS.get(bucket + "/" + key));
            return 200;
        }
        String auth = ex.header("Authorization");
        String[] cred = null;
        if (auth != null && auth.startsWith("OSS ") && auth.indexOf(':') > 4) {
            cred = CREDENTIALS.get(auth.substring(4, auth.indexOf(':')));
        }
        if (key.isEmpty() || cred == null || !cred[1].equals(ex.header("x-oss-security-token"))
                || !auth.substring(auth.indexOf(':') + 1).equals(sign(ex, bucket, key, cred[0]))) {
            return error(ex, 403, "AccessDenied");
        }
        OBJECTS.put(bucket + "/" + key, ex.body);
        params.put("object", bucket + "/" + key);
        params.put("size", String.valueOf(ex.body.length));
        ex.addHeader("ETag", "\"" + UUID.randomUUID().toString().replace("-", "").toUpperCase() + "\"");
        ex.addHeader("x-oss-request-id", UUID.randomUUID().toString());
        String callback = ex.header("x-oss-callback");
        if (callback == null) {
            ex.respond(200, "text/plain", new byte[0]);
            return 200;
        }
        JsonObject cb = new JsonParser().parse(new String(Base64.getDecoder().decode(callback), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> vars = new TreeMap<>();
        vars.put("object", key);
        vars.put("bucket", bucket);
        vars.put("size", String.valueOf(ex.body.length));
        if (ex.header("x-oss-callback-var") != null) {
            JsonObject v = new JsonParser().parse(new String(Base64.getDecoder().decode(ex.header("x-oss-callback-var")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : v.entrySet()) {
                vars.put(e.getKey(), e.getValue().getAsString());
            }
        }
        String body = cb.get("callbackBody").getAsString();
        for (Map.Entry<String, String> e : vars.entrySet()) {
            body = body.replace("${" + e.getKey() + "}", URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(cb.get("callbackUrl").getAsString()).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (c.getResponseCode() != 200) {
                return error(ex, 203, "CallbackFailed");
            }
            try (InputStream in = c.getInputStream()) {
                ex.respond(200, "application/json", in.readAllBytes());
            }
            return 200;
        } catch (IOException e) {
            return error(ex, 203, "CallbackFailed");
        }
    }

    /** The OSS header signature: Base64(HMAC-SHA1(secret, VERB\nContent-MD5\nContent-Type\nDate\nx-oss-headers/bucket/key)). */
    private static String sign(Http.Exchange ex, String bucket, String key, String secret) {
        StringBuilder s = new StringBuilder(ex.method).append('\n');
        for (String h : new String[]{"Content-MD5", "Content-Type", "Date"}) {
            s.append(ex.header(h) == null ? "" : ex.header(h).trim()).append('\n');
        }
        Map<String, String> ossHeaders = new TreeMap<>();
        ex.headers.forEach((k, v) -> {
            if (k.toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(k.toLowerCase(), v.get(0).trim());
            }
        });
        ossHeaders.forEach((k, v) -> s.append(k).append(':').append(v).append('\n'));
        s.append('/').append(bucket).append('/').append(key);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(s.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    private static int error(Http.Exchange ex, int status, String code) {
        ex.respond(status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code
                + "</Code><Message>" + code + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
        return status;
    }

    /** The app server's callback: the user's recording of originalId is published (kept with the user's actions). */
    private static int callback(Http.Exchange ex, Req r) {
        JsonObject answer;
        synchronized (StubServer.class) {
            State.Account user = StubServer.state.accounts.get(r.str("userId", ""));
            String file = r.str("filename", "");
            long originalId = r.lng("originalId", 0);
            if (user == null || StubServer.data.story(originalId) == null || !OBJECTS.containsKey(BUCKET + "/" + file)) {
                answer = StubServer.obj("status", 400, "uaId", "");
            } else {
                String uaId = String.valueOf(NEXT_WORK.getAndIncrement());
                user.playActions.add(StubServer.obj("action", "publishAudio", "originalId", originalId, "uaId", uaId,
                        "audioUrl", StubServer.baseUrl() + file, "duration", r.num("duration", 0),
                        "ip", r.str("ip", ""), "time", State.now()));
                answer = StubServer.obj("status", 200, "uaId", uaId);
            }
        }
        ex.respond(200, "application/json", StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        return 200;
    }
}
