/*
 * Inflates a layout resource into a LinearLayout and can keep one child, found by id, as its
 * content view. That child's visibility then follows the container's. Callers can swap the whole
 * layout later with replaceLayout, and hide and show both route through the visibility override.
 */
package com.caldevio.kada.android.library.views.pullretofresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class LoadingLayout extends LinearLayout {
    private View content;
    public LoadingLayout(Context context, int layoutRes) {
        super(context);
        inflateLayout(layoutRes, 0);
    }

    public LoadingLayout(Context context, int layoutRes, int contentRes) {
        super(context);
        inflateLayout(layoutRes, contentRes);
    }

    /**
     * Mirrors the new visibility onto the content child, so hiding the container also sets that
     * child to GONE.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (null != content) {
            content.setVisibility(visibility);
        }
    }

    public LoadingLayout(Context context) {
        super(context);
    }

    public void inflateLayout(int resId, int contentResId) {
        LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
        layoutInflater.inflate(resId, this, true);
        // An id of 0 or below means there is no content view, which is what the single-resource
        // constructor passes.
        if (contentResId > 0) {
            content = this.findViewById(contentResId);
        }
    }

    public void replaceLayout(int resId, int contentResId) {
        this.removeAllViews();
        // Clearing the reference before reinflating stops a removed view from receiving later
        // visibility changes when the new layout names no content id.
        content = null;
        inflateLayout(resId, contentResId);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public View getContent() {
        return this.content;
    }
}
