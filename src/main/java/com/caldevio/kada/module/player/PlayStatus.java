/*
 * Int codes for AudioInfo.mCurrentPlayStatus: idle, playing, paused.
 */
package com.caldevio.kada.module.player;

public interface PlayStatus {
    int IDLE = 0;

    int PLAYING = 1;

    int PAUSE = 2;
}
