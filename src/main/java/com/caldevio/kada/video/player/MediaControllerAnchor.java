package com.caldevio.kada.video.player;

import android.view.View;

/**
 * Playback controls that are tied to a view of the player's page.
 */
public interface MediaControllerAnchor {
    void bindView(View view);
}
