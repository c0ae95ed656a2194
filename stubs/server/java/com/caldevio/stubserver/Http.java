/*
 * Part of the stand-in for the app's backend (see StubServer): a minimal HTTP/1.1 server on a (TLS or plain) server
 * socket. Written on plain sockets rather than com.sun.net.httpserver because that one rewrites response header names
 * ("Set-cookie"), while the app finds its cookie with the case-sensitive pattern "Set-Cookie.*?;". Keep-alive,
 * Content-Length and chunked request bodies, Expect: 100-continue.
 */
package com.caldevio.stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

final class Http {
    interface Handler {
        void handle(Exchange ex) throws IOException;
    }

    /** One request and the response the handler sets on it. */
    static final class Exchange {
        final String method;
        final String path;
        final String query;
        final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body = new byte[0];
        final List<String[]> responseHeaders = new ArrayList<>();
        int status = 500;
        byte[] response = new byte[0];

        Exchange(String method, String target) {
            this.method = method;
            int q = target.indexOf('?');
            // URLDecoder applies form decoding, so a '+' in the request path turns into a space
            // here, unlike URI path rules, where '+' is a literal plus.
            this.path = java.net.URLDecoder.decode(q < 0 ? target : target.substring(0, q), StandardCharsets.UTF_8);
            this.query = q < 0 ? null : target.substring(q + 1);
        }

        String header(String name) {
            List<String> v = headers.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        void addHeader(String name, String value) {
            responseHeaders.add(new String[]{name, value});
        }

        void respond(int status, String type, byte[] body) {
            this.status = status;
            this.response = body;
            addHeader("Content-Type", type);
        }
    }

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final Handler handler;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    Http(ServerSocket socket, ExecutorService pool, Handler handler) {
        this.socket = socket;
        this.pool = pool;
        this.handler = handler;
        Thread t = new Thread(this::accept, "stubserver-accept-" + socket.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                open.add(s);
                pool.execute(() -> connection(s));
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    System.err.println("StubServer: accept failed: " + e);
                }
            }
        }
    }

    private void connection(Socket s) {
        try (s) {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (true) {
                String line = readLine(in);
                while (line != null && line.isEmpty()) {
                    line = readLine(in);
                }
                if (line == null) {
                    return;
                }
                String[] parts = line.split(" ");
                if (parts.length < 3) {
                    return;
                }
                Exchange ex = new Exchange(parts[0], parts[1]);
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    if (colon > 0) {
                        ex.headers.computeIfAbsent(h.substring(0, colon).trim(), k -> new ArrayList<>()).add(h.substring(colon + 1).trim());
                    }
                }
                if ("100-continue".equalsIgnoreCase(ex.header("Expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                ex.body = readBody(in, ex);
                handler.handle(ex);
                String connection = String.valueOf(ex.header("Connection")).toLowerCase(Locale.ROOT);
                boolean close = connection.equals("close") || (parts[2].equals("HTTP/1.0") && !connection.equals("keep-alive"));
                write(out, ex, close);
                if (close) {
                    return;
                }
            }
        } catch (SocketException ignored) {
            // peer went away or the server stopped
        } catch (IOException e) {
            if (!socket.isClosed() && !(e instanceof java.net.SocketTimeoutException) && !(e instanceof javax.net.ssl.SSLException)) {
                System.err.println("StubServer: connection failed: " + e);
            }
        } finally {
            open.remove(s);
        }
    }

    private static byte[] readBody(InputStream in, Exchange ex) throws IOException {
        if ("chunked".equalsIgnoreCase(ex.header("Transfer-Encoding"))) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String size = readLine(in);
                int n = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    for (String t = readLine(in); t != null && !t.isEmpty(); t = readLine(in)) {
                        // trailers are dropped
                    }
                    return body.toByteArray();
                }
                body.write(in.readNBytes(n));
                readLine(in);
            }
        }
        String length = ex.header("Content-Length");
        return length == null ? new byte[0] : in.readNBytes(Integer.parseInt(length.trim()));
    }

    private static void write(OutputStream out, Exchange ex, boolean close) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(ex.status).append(' ').append(reason(ex.status)).append("\r\n");
        for (String[] h : ex.responseHeaders) {
            head.append(h[0]).append(": ").append(h[1]).append("\r\n");
        }
        head.append("Content-Length: ").append(ex.response.length).append("\r\n");
        head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(ex.method)) {
            out.write(ex.response);
        }
        out.flush();
    }

    private static String reason(int status) {
        switch (status) {
            case 200:
                return "OK";
            case 206:
                return "Partial Content";
            case 404:
                return "Not Found";
            case 416:
                return "Range Not Satisfiable";
            // Status codes not listed above get the generic phrase "Error" (below 500) or
            // "Internal Server Error" (500 and up), not their standard HTTP reason phrases; for
            // example, 403 is sent as "403 Error" rather than "403 Forbidden".
            default:
                return status < 500 ? "Error" : "Internal Server Error";
        }
    }

    /** A header line in ISO-8859-1 without its CR LF; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
    }
}
