/*
 * Binds the progress bar of a DownloadAllView, found by id, into the view's field, and clears it
 * again on unbind.
 */
package com.caldevio.kada.main.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.story.FishProgressBar;

public class DownloadAllView_ViewBinding implements Unbinder {

    private DownloadAllView target;

    /**
     * When a view binds itself, it serves as both target and source, so the bar is looked up
     * within the view itself.
     */
    @UiThread
    public DownloadAllView_ViewBinding(DownloadAllView target) {
        this(target, target);
    }

    @UiThread
    public DownloadAllView_ViewBinding(DownloadAllView target, View source) {
        this.target = target;

        target.fishProgressBar = Utils.findRequiredViewAsType(source, R.id.pb_download_all, "field 'fishProgressBar'", FishProgressBar.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        DownloadAllView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.fishProgressBar = null;
    }
}
