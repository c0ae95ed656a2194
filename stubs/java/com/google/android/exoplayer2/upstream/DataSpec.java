// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.upstream.DataSpec (that API level is not served): which part of
// which media a DataSource is to read.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

public final class DataSpec {
    public final Uri uri;
    public final long position;
    /** Bytes to read, or C.LENGTH_UNSET for all that is left. */
    public final long length;

    public DataSpec(Uri uri, long position, long length) {
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
