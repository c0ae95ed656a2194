package com.caldevio.kada.video.player;

import android.view.View;
import android.widget.MediaController;

/**
 * The playback controls a {@link MyVideoView} drives: it hands them the player and the view they
 * sit over, and shows or hides them on taps.
 */
public interface ControllerAnchorListener {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void onAnchorAttached(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();
}
