package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;

import com.caldevio.kada.main.ui.story.CircleProgressBar;

/**
 * The round download progress shown over a cover: the ring that {@link CircleProgressBar}
 * draws, styled by the RoundProgressBar attributes.
 */
public class RoundProgressBar extends CircleProgressBar {

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
