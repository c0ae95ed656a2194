/*
 * Lays a white, clickable cover with a spinning progress bar over a target view, and inserts the
 * cover into the view tree itself. The constructor shows it at once, so the target should already
 * have a parent by then; otherwise attach does nothing and the cover stays out of the layout until
 * a later showLoading finds a parent. hide and its aliases only set the cover to gone. release and
 * onDestroy take it out of its parent, after which showLoading attaches it again.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * A loading cover laid over a list while its first page loads. It is shown as soon as it is
 * made; a tap on it while shown calls the retry listener. hide() takes it off, release() takes
 * it out of the layout.
 */
public class EmptyStateView {

    private final Context mContext;
    private final View mTargetView;
    private final FrameLayout mContentView;
    /**
     * Either setter writes this field, so the last one called wins.
     */
    private View.OnClickListener mOnRetryClickListener;

    public EmptyStateView(Context context, View targetView) {
        mContext = context;
        mTargetView = targetView;
        mContentView = new FrameLayout(context);
        mContentView.setBackgroundColor(0xffffffff);
        // Because the cover is clickable it takes taps itself, so touches do not reach the view
        // underneath while it is shown.
        mContentView.setClickable(true);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        mContentView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRetryClickListener != null) {
                    mOnRetryClickListener.onClick(v);
                }
            }
        });
        showLoading();
    }

    public Context getContext() {
        return mContext;
    }

    public View getContentView() {
        return mContentView;
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        mOnRetryClickListener = listener;
    }

    public void setOnViewClickListener(View.OnClickListener listener) {
        mOnRetryClickListener = listener;
    }

    public View showLoading() {
        // attach does nothing when the cover already has a parent, so showing it again after hide
        // only changes its visibility.
        attach();
        mContentView.setVisibility(View.VISIBLE);
        return mContentView;
    }

    public void hideLoading() {
        hide();
    }

    public void hide() {
        mContentView.setVisibility(View.GONE);
    }

    public void dismiss() {
        hide();
    }

    public boolean isVisible() {
        // A released cover counts as not visible even if its visibility is still VISIBLE.
        return mContentView.getParent() != null && mContentView.getVisibility() == View.VISIBLE;
    }

    public void release() {
        // In the wrapping case of attach, this removes only the cover; the frame around the target
        // stays in place.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
    }

    public void onDestroy() {
        release();
        mOnRetryClickListener = null;
    }

    /**
     * Puts the cover over the target: beside it in a frame or relative parent, otherwise in a
     * frame that takes the target's place and holds both.
     */
    private void attach() {
        if (mContentView.getParent() != null || mTargetView == null || !(mTargetView.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) mTargetView.getParent();
        int index = parent.indexOfChild(mTargetView);
        ViewGroup.LayoutParams targetParams = mTargetView.getLayoutParams();
        if (parent instanceof FrameLayout) {
            // The cover is added just after the target so it draws above it, and it gets a copy of
            // the target's frame params so it covers the same area.
            parent.addView(mContentView, index + 1, new FrameLayout.LayoutParams((FrameLayout.LayoutParams) targetParams));
        } else if (parent instanceof RelativeLayout && mTargetView.getId() != View.NO_ID) {
            // The params start at zero size, but the four align rules stretch the cover to the
            // target's edges. These rules need the target's id, which is why the condition above
            // checks for one.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
            params.addRule(RelativeLayout.ALIGN_LEFT, mTargetView.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, mTargetView.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, mTargetView.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, mTargetView.getId());
            parent.addView(mContentView, index + 1, params);
        } else {
            // For any other parent, the target is replaced at its index by a new frame that holds
            // both the target and the cover. The frame takes the target's old params, so the
            // parent lays it out the way it laid out the target.
            parent.removeViewAt(index);
            FrameLayout frame = new FrameLayout(mContext);
            frame.addView(mTargetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(mContentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            parent.addView(frame, index, targetParams);
        }
    }
}
