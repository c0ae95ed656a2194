// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.mediacodec.MediaCodecSelector (that API level is not served): the
// platform player picks its own decoder, so DEFAULT is the only selector.
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
