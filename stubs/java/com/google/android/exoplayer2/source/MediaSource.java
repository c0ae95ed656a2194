// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.source.MediaSource (that API level is not served): media that a
// player can prepare: a URI read through a DataSource.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public interface MediaSource {
    Uri getUri();

    DataSource createDataSource();
}
