package com.caldevio.kada.main.ui.activity;

import com.caldevio.kada.module.story.NewStoryCollectionActivity;

/**
 * The older name the shelf, banner and search screens open a story collection by; its start
 * opens NewStoryCollectionActivity.
 */
public class StoryCollectionActivity extends NewStoryCollectionActivity {
}
