// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.source.ads.AdsMediaSource (that API level is not served): only its
// MediaSourceFactory interface is used.
package com.google.android.exoplayer2.source.ads;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;

public final class AdsMediaSource {
    public interface MediaSourceFactory {
        MediaSource createMediaSource(Uri uri);
    }

    private AdsMediaSource() {
    }
}
