/*
 * Two int codes for the audioFocusLossProcessMode arguments of IMediaPlayer.
 */
package com.caldevio.kada.module.player;

public interface AudioFocusLossProcessMode {
    int PAUSE = 0;

    int RELEASE = 1;
}
