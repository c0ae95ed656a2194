// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.ExoPlayer (that API level is not served): a Player that plays a
// MediaSource and takes messages for its renderers.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);

    void setSeekParameters(SeekParameters seekParameters);

    PlayerMessage createMessage(Renderer target);
}
