package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A story collection's cover in the parents' picks: the story cover cell of the story home,
 * {@link StoryHomeStoryItemView}, with its flags and episode count.
 */
public class StoryItemView extends StoryHomeStoryItemView {

    public StoryItemView(Context context) {
        super(context);
    }

    public StoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
