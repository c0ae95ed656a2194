package com.caldevio.kada.main.ui.story;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The fish progress bar of the download-all view: the gradient bar with the percentage that
 * {@link DownloadProgressBar} draws over a layer list holding a fish_progress layer.
 */
public class FishProgressBar extends DownloadProgressBar {

    public FishProgressBar(Context context) {
        super(context);
    }

    public FishProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FishProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
