/*
 * Part of the stand-in for the app's backend (see StubServer): one API request, its query and form (or multipart)
 * parameters, its cookies, and the account it speaks for.
 */
package com.caldevio.stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Built once per request from the exchange. The query is parsed before the body, so a body
 * parameter replaces a same-named query one. Later cookies of the same name replace earlier ones.
 */
final class Req {
    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, String> cookies = new LinkedHashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<String> setCookies = new ArrayList<>();

    Req(Http.Exchange ex, String path) {
        this.method = ex.method;
        this.path = path;
        parseForm(ex.query);
        byte[] body = ex.body;
        String type = ex.header("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            // The boundary is whatever follows "boundary=", with quotes removed.
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (body.length > 0) {
            // Any other non-empty body is read as a URL-encoded form, whatever its Content-Type.
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        List<String> headers = ex.headers.get("Cookie");
        if (headers != null) {
            for (String h : headers) {
                for (String part : h.split(";")) {
                    int eq = part.indexOf('=');
                    // Parts without "=" or with an empty name are skipped. The value keeps any
                    // further "=" signs.
                    if (eq > 0) {
                        cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            // A pair without "=" becomes a key with an empty value: "a=1&flag" gives a="1" and
            // flag="". URLDecoder turns "+" into a space and throws IllegalArgumentException on a
            // malformed "%" escape.
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Minimal multipart/form-data: text fields go to params, file fields to files (and "<n bytes>" in params). */
    private void parseMultipart(byte[] body, String boundary) {
        // ISO-8859-1 maps each char to one byte, so the delimiter matches the raw body bytes.
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            // Skips the delimiter and the CRLF after it. The closing "--boundary--" has no
            // delimiter after it, so next is -1 and the loop ends.
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // A part whose blank line is missing, or lies past the next delimiter, is skipped.
            if (headerEnd > 0 && headerEnd < next) {
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                // Ends two bytes before the delimiter to drop its leading CRLF. Math.max keeps the
                // range valid for an empty part: with headerEnd + 4 = 100 and next = 101, the end
                // would be 99, and the result is an empty array.
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
                String name = attr(headers, "name");
                if (name != null) {
                    // A part counts as a file when it has a filename attribute at all, even an
                    // empty one.
                    if (attr(headers, "filename") != null) {
                        files.put(name, content);
                        params.put(name, "<" + content.length + " bytes>");
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        // The leading space or semicolon stops "name" from matching inside "filename=". In `
        // name="photo"` the value starts key.length() + 3 = 7 chars after i, past the separator,
        // "=" and the quote.
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    String str(String key) {
        String v = params.get(key);
        // Absent gives null; a present value is trimmed.
        return v == null ? null : v.trim();
    }

    String str(String key, String def) {
        String v = str(key);
        // A value that is blank after trimming also gives the default.
        return v == null || v.isEmpty() ? def : v;
    }

    int num(String key, int def) {
        try {
            // An absent value parses the default's own text. A non-numeric one such as "12a" gives
            // def too.
            return Integer.parseInt(str(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    long lng(String key, long def) {
        try {
            return Long.parseLong(str(key, String.valueOf(def)));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A parameter that must be there: a missing one answers code 400. */
    String need(String key) {
        // A blank value counts as missing.
        String v = str(key);
        if (v == null || v.isEmpty()) {
            throw StubServer.fail(400, "缺少参数 " + key);
        }
        return v;
    }

    long needLong(String key) {
        try {
            // A missing value fails with need's 400; a non-numeric one fails with its own 400
            // message.
            return Long.parseLong(need(key));
        } catch (NumberFormatException e) {
            throw StubServer.fail(400, "参数错误 " + key);
        }
    }

    boolean hasUserCookie() {
        String v = cookies.get(StubServer.USER_COOKIE);
        // Only checks that the cookie is present and non-empty. user() may still be null if the
        // state knows no such login.
        return v != null && !v.isEmpty();
    }

    /** The logged-in account of the login cookie, or null. */
    State.Account user() {
        // The cookie value may be null here; what that gives is up to State.userOf.
        return StubServer.state.userOf(cookies.get(StubServer.USER_COOKIE));
    }

    /** The account this request speaks for: the logged-in user, else the device's tourist account. */
    State.Account account() {
        // The order is: the login cookie's account, then the device cookie's device, then the
        // deviceId parameter, then idfa, then "anonymous". With no cookies and deviceId=abc this
        // is tourist("abc"), and every request naming no device shares the "anonymous" tourist.
        State.Account a = user();
        if (a != null) {
            return a;
        }
        String device = StubServer.state.deviceOf(cookies.get(StubServer.DEVICE_COOKIE));
        if (device == null) {
            device = str("deviceId", str("idfa", "anonymous"));
        }
        return StubServer.state.tourist(device);
    }

    void setCookie(String name, String value) {
        // Only records "name=value", with no attributes and no encoding of the value.
        setCookies.add(name + "=" + value);
    }
}
