/*
 * Int codes for IMediaPlayer.addPlayQueue playMode arguments and AudioInfo.mPlayMode.
 */
package com.caldevio.kada.module.player;

public interface PlayMode {

    int IMMEDIATELY_PLAY_MODE = 1;
    /**
     * 队列播放
     */
    int SEQUENCE_PLAY_MODE = 2;

    int INSERT_PLAY_MODE = 3;

    int CONCURRENT_PLAY_MODE = 4;
}
