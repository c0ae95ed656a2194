/*
 * Serves ExoPlayer media bytes from a source chosen by the Uri scheme on open. Raw resources are
 * handed whole to a RawResourceDataSource. http and https go through an HttpURLConnection with a
 * Range header. content and android.resource go through the ContentResolver, and anything else is
 * opened as a file path. open must run before read: it sets inputStream or rawSource and
 * bytesRemaining, which read then counts down. close releases whatever was opened and disconnects.
 */
package com.caldevio.core.mediaplayer.source;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.RawResourceDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads media from wherever its Uri points: a raw resource, a local file or content Uri, or an
 * http(s) URL (the local media proxy included).
 */
public class AutoDataSource implements DataSource {

    /**
     * Connect and read timeout for HTTP, in milliseconds (15 seconds).
     */
    private static final int TIMEOUT = 15 * 1000;

    private final Context context;
    private DataSource rawSource;
    private HttpURLConnection connection;
    private InputStream inputStream;
    private Uri uri;
    /**
     * Bytes read may still return, or C.LENGTH_UNSET when the length is unknown, in which case
     * read stops only at the end of the stream.
     */
    private long bytesRemaining;

    public AutoDataSource(Context context) {
        this.context = context;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        String scheme = uri.getScheme();
        // For raw resources, read and close go straight to rawSource, so bytesRemaining and
        // inputStream are left untouched here.
        if (RawResourceDataSource.RAW_RESOURCE_SCHEME.equals(scheme)) {
            rawSource = new RawResourceDataSource(context);
            return rawSource.open(dataSpec);
        }
        long length;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            length = openHttp(dataSpec);
        } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                throw new IOException("Can not open " + uri);
            }
            skipFully(dataSpec.position);
            length = C.LENGTH_UNSET;
        } else {
            // A Uri with no scheme is taken as a plain path string; with any other scheme, such as
            // file, only its path part is used.
            File file = new File(TextUtils.isEmpty(scheme) ? uri.toString() : uri.getPath());
            inputStream = new FileInputStream(file);
            skipFully(dataSpec.position);
            // A 1000-byte file opened at position 200 gives 800.
            length = file.length() - dataSpec.position;
        }
        // Caps the length by the requested one: 800 left with a request of 300 gives 300, and an
        // unknown length takes the requested length as is.
        if (dataSpec.length != C.LENGTH_UNSET) {
            length = length == C.LENGTH_UNSET ? dataSpec.length : Math.min(length, dataSpec.length);
        }
        bytesRemaining = length;
        return length;
    }

    private long openHttp(DataSpec dataSpec) throws IOException {
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        // Position 100 with length 50 sends bytes=100-149; position 100 with no length sends the
        // open range bytes=100-.
        if (dataSpec.position > 0 || dataSpec.length != C.LENGTH_UNSET) {
            String range = "bytes=" + dataSpec.position + "-";
            if (dataSpec.length != C.LENGTH_UNSET) {
                range += dataSpec.position + dataSpec.length - 1;
            }
            connection.setRequestProperty("Range", range);
        }
        int code = connection.getResponseCode();
        // The connection is closed before throwing, so a failed open leaves no connection behind.
        if (code < 200 || code > 299) {
            closeConnection();
            throw new HttpDataSource.InvalidResponseCodeException(code, dataSpec);
        }
        inputStream = connection.getInputStream();
        // -1 when the server sends no length; for a 206 reply it is the length of the range only.
        long length = connection.getContentLength();
        // A server that ignored the range sends the whole body; the start is skipped here.
        if (code == HttpURLConnection.HTTP_OK && dataSpec.position > 0) {
            skipFully(dataSpec.position);
            if (length >= 0) {
                length -= dataSpec.position;
            }
        }
        return length >= 0 ? length : C.LENGTH_UNSET;
    }

    /**
     * skip may return 0 without being at the end, so one read tells a real end (which throws) from
     * a stall, and that byte counts as skipped.
     */
    private void skipFully(long count) throws IOException {
        while (count > 0) {
            long skipped = inputStream.skip(count);
            if (skipped <= 0) {
                if (inputStream.read() < 0) {
                    throw new IOException("Position beyond the end of " + uri);
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (rawSource != null) {
            return rawSource.read(buffer, offset, readLength);
        }
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        // The cast holds because the minimum never exceeds the int readLength.
        int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(readLength, bytesRemaining);
        int read = inputStream.read(buffer, offset, toRead);
        if (read < 0) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        // The finally block clears the fields and disconnects even if a close throws, so a later
        // open starts fresh.
        try {
            if (rawSource != null) {
                rawSource.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            rawSource = null;
            inputStream = null;
            closeConnection();
        }
    }

    private void closeConnection() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
