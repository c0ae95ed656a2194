// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.RawResourceDataSource (that API level is not served): a
// DataSource for "rawresource:///<id>" URIs that reads the app's res/raw files.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.InputStream;

public final class RawResourceDataSource implements DataSource {
    public static final String RAW_RESOURCE_SCHEME = "rawresource";

    private final Context context;
    private Uri uri;
    private InputStream inputStream;

    public RawResourceDataSource(Context context) {
        this.context = context;
    }

    public static Uri buildRawResourceUri(int rawResourceId) {
        return Uri.parse(RAW_RESOURCE_SCHEME + ":///" + rawResourceId);
    }

    /**
     * Unlike ExoPlayer, the URI scheme is not checked, dataSpec.length is ignored so reads run to
     * the resource's end, and failures are plain IOExceptions.
     */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        uri = dataSpec.uri;
        int resId;
        try {
            resId = Integer.parseInt(uri.getLastPathSegment());
        } catch (NumberFormatException e) {
            throw new IOException("Not a raw resource URI: " + uri);
        }
        inputStream = context.getResources().openRawResource(resId);
        long available = inputStream.available();
        if (inputStream.skip(dataSpec.position) < dataSpec.position) {
            throw new IOException("Position beyond the end of " + uri);
        }
        return available - dataSpec.position;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = inputStream.read(buffer, offset, readLength);
        return read < 0 ? C.RESULT_END_OF_INPUT : read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
            inputStream = null;
        }
    }
}
