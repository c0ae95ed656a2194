package com.caldevio.kada.main.listen;

import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.module.storyplayer.StoryPlayerManager;

/**
 * The story player as the older screens ask it: the work is done by {@link StoryPlayerManager}.
 */
public class ListenManager {

    private static ListenManager sInstance;

    public static synchronized ListenManager getInstance() {
        if (sInstance == null) {
            sInstance = new ListenManager();
        }
        return sInstance;
    }

    public boolean isPlaying() {
        return StoryPlayerManager.getInstance().isPlaying();
    }

    /**
     * The story playing or paused now, or null.
     */
    public StoryInfo getCurrentStory() {
        return StoryPlayerManager.getInstance().getCurrentStoryInfo();
    }

    /**
     * Stops the player and lets it go.
     */
    public void release() {
        StoryPlayerManager.getInstance().release();
    }
}
