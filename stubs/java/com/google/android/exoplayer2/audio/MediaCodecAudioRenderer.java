// Stand-in for ExoPlayer 2.9 com.google.android.exoplayer2.audio.MediaCodecAudioRenderer (that API level is not served): the
// audio output; the stand-in player plays sound through android.media.MediaPlayer.
package com.google.android.exoplayer2.audio;

import android.content.Context;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

public class MediaCodecAudioRenderer implements Renderer {
    public MediaCodecAudioRenderer(Context context, MediaCodecSelector mediaCodecSelector) {
    }
}
