package com.caldevio.kada.main.listen;

import com.caldevio.kada.module.storyplayer.StoryPlayerActivity;

/**
 * The story player under the older name some screens open it by; its start methods open
 * StoryPlayerActivity.
 */
public class ListenActivity extends StoryPlayerActivity {
}
