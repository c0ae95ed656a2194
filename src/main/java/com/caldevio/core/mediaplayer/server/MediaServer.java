/*
 * A single accept thread starts lazily and hands each connection to a cached thread pool. handle
 * reads the request line and the Range header, maps the path's token to a registered Source, and
 * either decrypts, serves the cache file or relays the remote file. Sources sit in a static map
 * keyed by an MD5 token of URL, cache path and key, so preparing the same source twice gives the
 * same URL. sWriting keeps two transfers from writing one cache file, and sConnections lets
 * removeSession and stop close running transfers.
 */
package com.caldevio.core.mediaplayer.server;

import android.text.TextUtils;

import com.caldevio.core.service.BookService;
import com.caldevio.cryptokada.CryptoKadaLib;
import com.caldevio.kada.Dirs;
import com.caldevio.kada.main.utils.Md5Util;
import com.caldevio.logger.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Local media proxy on 127.0.0.1. prepare* registers a source (its remote URL, the cache file it
 * is kept in, and the key of an encrypted source) and returns the local URL a player opens
 * instead, carrying the item id as "itemId=". The proxy serves the cache file when it is there;
 * otherwise it streams the remote file to the player and keeps a copy as the cache file. An
 * encrypted source is fetched whole, then decrypted with the CryptoKada library before it is
 * served. Byte ranges are honoured.
 */
public class MediaServer {

    private static final String TAG = "MediaServer";

    private static final String HOST = "127.0.0.1";
    /**
     * Partly written files carry this suffix and get the cache name only once complete, so a file
     * this class leaves at a cache path is a finished one.
     */
    private static final String TEMP_SUFFIX = ".download";
    private static final int BUFFER_SIZE = 64 * 1024;
    /**
     * This single value, in milliseconds, is the player socket's read timeout and the remote
     * connection's connect and read timeouts.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Guarded by the class lock through ensureStarted and stop; it is null while the server is not
     * running.
     */
    private static ServerSocket sServerSocket;
    private static ExecutorService sExecutor;
    /**
     * Maps each token to its source; prepare callers write entries while handler threads read them
     * at the same time.
     */
    private static final Map<String, Source> sSources = new ConcurrentHashMap<>();
    /** Cache files being written by a running stream; a second request for one is not cached. */
    private static final Set<String> sWriting = new HashSet<>();
    /** Players' connections being served, with the remote URL of each. */
    private static final Map<Socket, String> sConnections = new ConcurrentHashMap<>();

    /**
     * What a token stands for; a null aesKey means the source is not encrypted.
     */
    private static class Source {
        String url;
        String cachePath;
        String aesKey;
    }

    // ---------------------------------------------------------------- cache file names and paths

    /**
     * Name of the cache file of a source: its id, version and a hash of its URL, with the URL's
     * extension. Example: "42_3_<md5>.mp3".
     */
    public static String cachedFileName(String url, long id, int version) {
        // A null URL is hashed as empty text and gets no extension. Because the URL is hashed in,
        // a changed URL for the same id and version gets a different file.
        return id + "_" + version + "_" + Md5Util.getStringMD5(url == null ? "" : url) + extension(url);
    }

    /**
     * Question sounds have no version of their own.
     */
    public static String cachedFileNameForBookQuestionSound(String url, long questionId) {
        return cachedFileName(url, questionId, 0);
    }

    public static String cachedFilePathForBook(String url, long bookId, int version) {
        // pathIn gives null when the book cache directory is empty, and cachedFileExistForBook
        // then reports false.
        return pathIn(BookService.getBookCachePath(bookId), cachedFileName(url, bookId, version));
    }

    public static boolean cachedFileExistForBook(String url, long bookId, int version) {
        String path = cachedFilePathForBook(url, bookId, version);
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static String cachedFilePathForStory(String url, long storyId, int version) {
        return pathIn(Dirs.getListenCachePath(), cachedFileName(url, storyId, version));
    }

    // ---------------------------------------------------------------- preparing sources

    /**
     * A book's sound, kept in the book's cache directory; aesKey decrypts it when not empty.
     */
    public static String prepareBook(String url, long bookId, int version, String cacheDir, String aesKey) {
        // An empty cacheDir gives a null cache path, so the source is never kept on disk.
        return prepareSource(url, bookId, pathIn(cacheDir, cachedFileName(url, bookId, version)), aesKey);
    }

    /**
     * A story's sound, kept in the listen cache (where downloaded stories are); aesKey decrypts it.
     */
    public static String prepareStory(String url, long storyId, int version, long collectionId, String aesKey) {
        return prepareSource(url, storyId, cachedFilePathForStory(url, storyId, version), aesKey);
    }

    /**
     * Any audio URL, kept in the audio cache under a hash of the URL.
     */
    public static String prepare(String url, String uniqueKey) {
        // The file is keyed by the URL alone, so uniqueKey only appears as the itemId in the local
        // URL.
        String name = Md5Util.getStringMD5(url == null ? "" : url) + extension(url);
        return prepareSource(url, uniqueKey, pathIn(Dirs.getAudioCacheDir(), name), null);
    }

    /**
     * A source with an id and version, kept in cacheDir; with encrypted set, aesKey decrypts it.
     */
    public static String prepare(String url, long id, boolean encrypted, int version, int sourceType,
                                 long collectionId, String cacheDir, String aesKey) {
        // The key counts only when encrypted is true; version only feeds the file name.
        return prepareSource(url, id, pathIn(cacheDir, cachedFileName(url, id, version)), encrypted ? aesKey : null);
    }

    private static String prepareSource(String url, Object itemId, String cachePath, String aesKey) {
        // A null or empty URL comes back unchanged, and no server is started.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // This starts the server on first use; a port of -1 means the socket could not be bound,
        // and the player then gets the remote URL.
        int port = ensureStarted();
        if (port <= 0) {
            // Without the proxy the player opens the remote URL itself.
            return url;
        }
        Source source = new Source();
        source.url = url;
        source.cachePath = cachePath;
        // An empty key becomes null, so it neither turns on decryption nor changes the token.
        source.aesKey = TextUtils.isEmpty(aesKey) ? null : aesKey;
        // The token depends on the URL, cache path and key but not on itemId. Items sharing all
        // three share one map entry, and a later put replaces it with an equal source.
        String token = Md5Util.getStringMD5(url + "|" + cachePath + "|" + source.aesKey);
        sSources.put(token, source);
        return "http://" + HOST + ":" + port + "/" + token + extension(url) + "?itemId=" + itemId;
    }

    // ---------------------------------------------------------------- server

    private static synchronized int ensureStarted() {
        // A running socket is reused. After stop or a closed socket, a new one is bound, possibly
        // on another port.
        if (sServerSocket != null && !sServerSocket.isClosed()) {
            return sServerSocket.getLocalPort();
        }
        try {
            // Port 0 lets the system pick a free port, and the backlog is 16. The socket is bound
            // to the loopback address only, so just this device can connect.
            sServerSocket = new ServerSocket(0, 16, InetAddress.getByName(HOST));
            sExecutor = Executors.newCachedThreadPool();
            // Captured as finals so the thread keeps serving its own socket and pool after stop
            // clears the statics or a restart replaces them.
            final ServerSocket serverSocket = sServerSocket;
            final ExecutorService executor = sExecutor;
            Thread acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // After stop closes the socket, accept throws; the isClosed check then skips
                    // the log line and ends the loop.
                    while (!serverSocket.isClosed()) {
                        try {
                            final Socket socket = serverSocket.accept();
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    handle(socket);
                                }
                            });
                        } catch (Exception e) {
                            if (!serverSocket.isClosed()) {
                                LogHelper.e(TAG, "accept err", e);
                            }
                        }
                    }
                }
            }, TAG);
            // Daemon, so this thread does not keep the VM alive.
            acceptThread.setDaemon(true);
            acceptThread.start();
            return sServerSocket.getLocalPort();
        } catch (IOException e) {
            LogHelper.e(TAG, "start err", e);
            sServerSocket = null;
            return -1;
        }
    }

    /**
     * Ends the transfers of the URL still running, e.g. when its player was released. The URL
     * stays prepared.
     */
    public static void removeSession(String url) {
        // Closing a socket makes its handler's blocked read or write throw, and handle's finally
        // then drops the entry. Matching is by the exact remote URL string.
        for (Map.Entry<Socket, String> entry : sConnections.entrySet()) {
            if (entry.getValue().equals(url)) {
                closeQuietly(entry.getKey());
            }
        }
    }

    /**
     * Closes the server and every running transfer; the next prepare starts it again.
     */
    public static synchronized void stop() {
        // Closing the server socket ends the accept loop. Then each open transfer is closed, the
        // pool is shut down and all sources are forgotten, so URLs prepared earlier answer 404.
        if (sServerSocket != null) {
            try {
                sServerSocket.close();
            } catch (IOException ignored) {
            }
            sServerSocket = null;
        }
        for (Socket socket : sConnections.keySet()) {
            closeQuietly(socket);
        }
        if (sExecutor != null) {
            sExecutor.shutdown();
            sExecutor = null;
        }
        sSources.clear();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    private static void handle(Socket socket) {
        try {
            // Bounds each blocking read of the player's request to TIMEOUT.
            socket.setSoTimeout(TIMEOUT);
            // ISO-8859-1 maps each byte to one char, so header bytes come through unchanged.
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            long rangeStart = -1;
            long rangeEnd = -1;
            String line;
            // Headers are read up to the blank line. Only Range is kept, and a later Range line
            // overrides an earlier one.
            while ((line = reader.readLine()) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0 && "range".equalsIgnoreCase(line.substring(0, colon).trim())) {
                    long[] range = parseRange(line.substring(colon + 1).trim());
                    rangeStart = range[0];
                    rangeEnd = range[1];
                }
            }
            // Example: "GET /<token>.mp3?itemId=42 HTTP/1.1" splits into the method, the path and
            // the version.
            String[] parts = requestLine.split(" ");
            OutputStream out = socket.getOutputStream();
            if (parts.length < 2) {
                writeStatus(out, 400, "Bad Request");
                return;
            }
            // Any method other than HEAD is handled as GET.
            boolean head = "HEAD".equals(parts[0]);
            // Unknown tokens, including those prepared before a stop, get 404.
            Source source = sSources.get(tokenOf(parts[1]));
            if (source == null) {
                writeStatus(out, 404, "Not Found");
                return;
            }
            // The socket is registered only once a source has matched, so removeSession can reach
            // it; the finally removes it on every exit path.
            sConnections.put(socket, source.url);
            // The order matters: an encrypted source goes through serveDecrypted even when its
            // cache file exists, because that file holds the encrypted bytes.
            if (source.aesKey != null) {
                serveDecrypted(out, source, rangeStart, rangeEnd, head);
            } else if (!TextUtils.isEmpty(source.cachePath) && new File(source.cachePath).isFile()) {
                serveFile(out, new File(source.cachePath), contentType(source.url), rangeStart, rangeEnd, head);
            } else {
                serveRemote(out, source, rangeStart, rangeEnd, head);
            }
            out.flush();
        } catch (Exception e) {
            // This includes socket timeouts and sockets closed by removeSession or stop, which are
            // logged at debug level only.
            LogHelper.d(TAG, "request ended: " + e);
        } finally {
            sConnections.remove(socket);
            closeQuietly(socket);
        }
    }

    /**
     * "/<token>.mp3?itemId=42" gives "<token>".
     */
    private static String tokenOf(String path) {
        int end = path.indexOf('?');
        String name = end >= 0 ? path.substring(0, end) : path;
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.indexOf('.');
        return dot >= 0 ? name.substring(0, dot) : name;
    }

    /**
     * "bytes=100-" gives {100, -1}; "bytes=100-199" gives {100, 199}; anything else {-1, -1}.
     */
    private static long[] parseRange(String value) {
        // "bytes=-500" has its dash at index 0 and stays {-1, -1}, so the whole body is sent.
        long[] range = {-1, -1};
        if (value.startsWith("bytes=")) {
            String spec = value.substring(6);
            int dash = spec.indexOf('-');
            try {
                if (dash > 0) {
                    range[0] = Long.parseLong(spec.substring(0, dash).trim());
                    String end = spec.substring(dash + 1).trim();
                    if (end.length() > 0) {
                        range[1] = Long.parseLong(end);
                    }
                }
            } catch (NumberFormatException e) {
                range[0] = -1;
                range[1] = -1;
            }
        }
        return range;
    }

    private static void serveFile(OutputStream out, File file, String contentType, long rangeStart, long rangeEnd,
                                  boolean head) throws IOException {
        long total = file.length();
        // Without a Range the whole file is sent. A file of 0 bytes gives the span {0, -1}, which
        // produces a 200 with Content-Length 0 and no body.
        long[] span = span(total, rangeStart, rangeEnd);
        if (span == null) {
            writeStatus(out, 416, "Range Not Satisfiable");
            return;
        }
        // Whether the reply is partial depends only on a start having been asked for, so
        // "bytes=0-" still gets a 206 with Content-Range.
        writeHeaders(out, rangeStart >= 0, span[0], span[1], total, contentType);
        if (head) {
            return;
        }
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(span[0]);
            // Example: range 100-199 of a 1000-byte file seeks to 100 and sends 100 bytes. Each
            // read is capped by the buffer size and by what is left.
            long left = span[1] - span[0] + 1;
            byte[] buffer = new byte[BUFFER_SIZE];
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                // The loop stops early if the file ends before the span does.
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                left -= read;
            }
        } finally {
            in.close();
        }
    }

    private static void serveDecrypted(OutputStream out, Source source, long rangeStart, long rangeEnd, boolean head)
            throws IOException {
        // There are three cases. Without a cache path, the file is fetched into a temp file that
        // is deleted after use. With the cache file present, that file is decrypted directly. With
        // it missing, this request claims the path and downloads into it; if another request
        // already holds the claim, this one falls back to a temp file.
        boolean cached = !TextUtils.isEmpty(source.cachePath);
        boolean writing = cached && !new File(source.cachePath).isFile() && startWriting(source.cachePath);
        if (cached && !writing && !new File(source.cachePath).isFile()) {
            // Another request is fetching this cache file; this one fetches its own copy.
            cached = false;
        }
        File file = cached ? new File(source.cachePath) : File.createTempFile("media", TEMP_SUFFIX);
        try {
            if (!cached || !file.isFile()) {
                // The whole encrypted file is needed before it can be decrypted.
                if (!download(source.url, file)) {
                    if (!cached) {
                        file.delete();
                    }
                    writeStatus(out, 502, "Bad Gateway");
                    return;
                }
            }
        } finally {
            // The claim is released before decrypting, on success or failure, so a later request
            // finds either the finished file or none.
            if (writing) {
                stopWriting(source.cachePath);
            }
        }
        // The whole plaintext is held in memory and ranges are cut from it, so each range request
        // decrypts the file again.
        byte[] data = decrypt(file, source.aesKey);
        // A private temp copy is deleted once read, while a cache file is kept for later requests.
        if (!cached) {
            file.delete();
        }
        if (data == null) {
            writeStatus(out, 500, "Internal Server Error");
            return;
        }
        long[] span = span(data.length, rangeStart, rangeEnd);
        if (span == null) {
            writeStatus(out, 416, "Range Not Satisfiable");
            return;
        }
        writeHeaders(out, rangeStart >= 0, span[0], span[1], data.length, contentType(source.url));
        // A HEAD request still fetches and decrypts the file, because the length is known only
        // after decryption.
        if (!head) {
            // The int casts hold because the span lies inside a byte array, whose length fits an
            // int.
            out.write(data, (int) span[0], (int) (span[1] - span[0] + 1));
        }
    }

    /**
     * Streams the remote file to the player. A request from the start is also written to the cache
     * file, which is kept only when the whole file arrived.
     */
    private static void serveRemote(OutputStream out, Source source, long rangeStart, long rangeEnd, boolean head)
            throws IOException {
        HttpURLConnection connection = open(source.url);
        try {
            // A range from 0 with no end is not forwarded, so it gets a full 200 that can fill the
            // cache. "bytes=0-99" or "bytes=100-" is forwarded.
            if (rangeStart > 0 || rangeEnd >= 0) {
                connection.setRequestProperty("Range", "bytes=" + Math.max(rangeStart, 0) + "-" + (rangeEnd >= 0 ? rangeEnd : ""));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                // The upstream status is passed on with a generic reason text, e.g. "404 Upstream
                // Error".
                writeStatus(out, code, "Upstream Error");
                return;
            }
            // This is -1 when the server sent no length; then no Content-Length is written and the
            // player reads until the connection closes.
            long length = connection.getContentLength();
            StringBuilder headers = new StringBuilder();
            headers.append("HTTP/1.1 ").append(code).append(code == HttpURLConnection.HTTP_PARTIAL ? " Partial Content" : " OK").append("\r\n");
            String type = connection.getContentType();
            headers.append("Content-Type: ").append(TextUtils.isEmpty(type) ? contentType(source.url) : type).append("\r\n");
            if (length >= 0) {
                headers.append("Content-Length: ").append(length).append("\r\n");
            }
            String contentRange = connection.getHeaderField("Content-Range");
            if (contentRange != null) {
                headers.append("Content-Range: ").append(contentRange).append("\r\n");
            }
            // Connection: close marks the end of the body by closing the socket, which handle does
            // in its finally.
            headers.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
            out.write(headers.toString().getBytes("ISO-8859-1"));
            if (head) {
                return;
            }
            // Only a 200 is cached, since a 206 holds only part of the file. If another transfer
            // is already writing this cache file, the claim fails and this one streams without
            // caching.
            boolean cache = code == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(source.cachePath)
                    && startWriting(source.cachePath);
            try {
                copyThrough(connection.getInputStream(), out, cache ? source.cachePath : null, length);
            } finally {
                if (cache) {
                    stopWriting(source.cachePath);
                }
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void copyThrough(InputStream in, OutputStream out, String cachePath, long length) throws IOException {
        // The copy goes to the cache path plus the temp suffix and is renamed only when complete,
        // so the cache path itself does not hold a partial copy.
        File temp = cachePath == null ? null : new File(cachePath + TEMP_SUFFIX);
        OutputStream cacheOut = null;
        if (temp != null) {
            File dir = temp.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            cacheOut = new FileOutputStream(temp);
        }
        long written = 0;
        boolean complete = false;
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            // Each chunk is written to the cache copy before the player. If writing to the player
            // throws, complete stays false and the finally deletes the temp file.
            while ((read = in.read(buffer)) != -1) {
                if (cacheOut != null) {
                    cacheOut.write(buffer, 0, read);
                }
                out.write(buffer, 0, read);
                written += read;
            }
            // The copy is complete when the byte count matches, or when no length was given and
            // the stream ended. Example: 1000 bytes expected and 600 received means the copy is
            // deleted.
            complete = length < 0 || written == length;
        } finally {
            in.close();
            if (cacheOut != null) {
                cacheOut.close();
                // An empty body is not kept.
                if (complete && written > 0) {
                    temp.renameTo(new File(cachePath));
                } else {
                    temp.delete();
                }
            }
        }
    }

    private static boolean download(String url, File target) {
        // This uses the same temp-then-rename scheme as copyThrough, so target only receives a
        // full body.
        File temp = new File(target.getPath() + TEMP_SUFFIX);
        HttpURLConnection connection = null;
        try {
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            connection = open(url);
            // open follows redirects, so this sees the final status; a 206 or any code other than
            // 200 fails.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            long written = 0;
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                }
            } finally {
                in.close();
                out.close();
            }
            // Short bodies and empty ones are rejected. When no length was given, any non-empty
            // body counts as whole.
            if ((length >= 0 && written != length) || written == 0) {
                temp.delete();
                return false;
            }
            // The rename's result is returned, so a failed rename also reports failure.
            return temp.renameTo(target);
        } catch (IOException e) {
            LogHelper.e(TAG, "download err", e);
            temp.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] decrypt(File file, String aesKey) {
        try {
            int length = (int) file.length();
            byte[] data = new byte[length];
            FileInputStream in = new FileInputStream(file);
            try {
                int offset = 0;
                while (offset < length) {
                    int read = in.read(data, offset, length - offset);
                    // read may return fewer bytes than asked, so it repeats until the array is
                    // full or the stream ends.
                    if (read < 0) {
                        break;
                    }
                    offset += read;
                }
            } finally {
                in.close();
            }
            CryptoKadaLib lib = CryptoKadaLib.getInstance();
            // The output buffer is the input's size, and the library returns the plaintext length.
            // Example: a size of 1000 from a 1024-byte file copies the first 1000 bytes into a new
            // array.
            byte[] plain = new byte[length];
            int size = lib.decrypt(lib.getKeyIndex_CLIENT(), aesKey, data, length, plain, length);
            // Zero or a negative result counts as failure, and serveDecrypted then answers 500.
            if (size <= 0) {
                LogHelper.e(TAG, "decrypt failed: " + size);
                return null;
            }
            if (size == length) {
                return plain;
            }
            byte[] result = new byte[size];
            System.arraycopy(plain, 0, result, 0, size);
            return result;
        } catch (Throwable e) {
            // The native library may be missing.
            LogHelper.e(TAG, "decrypt err", e);
            return null;
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Both limits apply to the connect and to each blocking read, not to the whole transfer.
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        // HttpURLConnection follows redirects only within the same protocol.
        connection.setInstanceFollowRedirects(true);
        return connection;
    }

    /**
     * Synchronized on the class, like ensureStarted and stop, because sWriting is a plain HashSet.
     * add returns false when the path is already claimed, which turns a second writer away.
     */
    private static synchronized boolean startWriting(String path) {
        return sWriting.add(path);
    }

    private static synchronized void stopWriting(String path) {
        sWriting.remove(path);
    }

    /**
     * The first and last byte to send of a body of the given length, or null when the range lies
     * outside it.
     */
    private static long[] span(long total, long rangeStart, long rangeEnd) {
        // Example: with total 1000, range 900-1999 gives {900, 999}, while range 1200- gives start
        // 1200 above end 999, so null and a 416.
        long start = rangeStart >= 0 ? rangeStart : 0;
        long end = rangeEnd >= 0 ? Math.min(rangeEnd, total - 1) : total - 1;
        if (total > 0 && start > end) {
            return null;
        }
        return new long[]{start, end};
    }

    private static void writeHeaders(OutputStream out, boolean partial, long start, long end, long total,
                                     String contentType) throws IOException {
        StringBuilder headers = new StringBuilder();
        headers.append(partial ? "HTTP/1.1 206 Partial Content\r\n" : "HTTP/1.1 200 OK\r\n");
        headers.append("Content-Type: ").append(contentType).append("\r\n");
        // max keeps the length at 0 for an empty span such as {0, -1}.
        headers.append("Content-Length: ").append(Math.max(end - start + 1, 0)).append("\r\n");
        if (partial) {
            // Example: "Content-Range: bytes 100-199/1000".
            headers.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(total).append("\r\n");
        }
        headers.append("Accept-Ranges: bytes\r\nConnection: close\r\n\r\n");
        out.write(headers.toString().getBytes("ISO-8859-1"));
    }

    private static void writeStatus(OutputStream out, int code, String message) throws IOException {
        // Used for each error answer; the body is empty and the connection closes after it.
        out.write(("HTTP/1.1 " + code + " " + message + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes("ISO-8859-1"));
    }

    private static String pathIn(String dir, String name) {
        // An empty directory gives a null path, which turns caching off for that source.
        return TextUtils.isEmpty(dir) ? null : dir + File.separator + name;
    }

    /**
     * The extension of the URL's path, e.g. ".mp3", or "" when it has none.
     */
    private static String extension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        path = path.substring(path.lastIndexOf('/') + 1);
        int dot = path.lastIndexOf('.');
        // Only a suffix of at most five characters after the dot counts. "clip.mp3" gives ".mp3",
        // "a.abcdefg" gives "", and "v1.2/clip" gives "" because there is no dot after the last
        // slash.
        if (dot < 0 || path.length() - dot > 6) {
            return "";
        }
        return path.substring(dot);
    }

    private static String contentType(String url) {
        // Matching ignores case, and an unknown or missing extension falls back to audio/mpeg.
        String extension = extension(url).toLowerCase();
        if (".m4a".equals(extension) || ".mp4".equals(extension) || ".aac".equals(extension)) {
            return "audio/mp4";
        }
        if (".wav".equals(extension)) {
            return "audio/wav";
        }
        if (".ogg".equals(extension)) {
            return "audio/ogg";
        }
        return "audio/mpeg";
    }
}
