/*
 * Mutable per-track record with public fields; KdMediaPlayer.setDataSource requires a non-null
 * mUri or a non-empty mPath.
 */
package com.caldevio.kada.module.player;

import android.net.Uri;

public class AudioInfo {

    public int mCurrentPlayStatus;

    public String mPath;

    public Uri mUri;

    public String mAudioTag;

    public int mAudioFocusLossProcessMode;

    public int mPlayMode;

    public boolean isStopped;

    public int mLastPlayDuration;
}
