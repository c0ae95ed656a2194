/*
 * Builds the header strip of a pull-to-refresh list from an inflated layout holding a text label,
 * an arrow image and a progress bar, and switches them between pull, release and refreshing
 * states. The owner drives these states by calling pullToRefresh, releaseToRefresh, refreshing and
 * reset. Each of those rewrites the label from the three stored strings, while the two flip
 * animations turn the arrow half a turn and back. The label setters only store new text, so it
 * appears on the next state call. Colours come from the styled attributes passed to the
 * constructor.
 */
package com.caldevio.kada.android.library.views.pullretofresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldevio.kada.android.library.R;

public class LoadingHeader extends FrameLayout {

    /**
     * Length in milliseconds of each arrow flip; both animations use it.
     */
    static final int ANIMATION_DURATION = 150;

    private final Animation flipAnimation;
    private final Animation reverseFlipAnimation;

    private final TextView headerText;
    private final ProgressBar progressBar;
    private final ImageView arrowImage;

    private String pullLabel;
    private String refreshingLabel;
    private String releaseLabel;

    /**
     * attrs must be non-null, since hasValue is called on it without a check.
     */
    public LoadingHeader(Context context, int mode, String releaseLabel, String pullLabel,
                         String refreshingLabel, TypedArray attrs) {
        super(context);

        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.pull_to_refresh_header, this);
        headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
        arrowImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
        progressBar = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

        final LinearInterpolator interpolator = new LinearInterpolator();
        // Rotates the arrow half a turn anticlockwise about its own centre; fillAfter keeps it at
        // -180 degrees after the animation ends instead of letting it snap back.
        flipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(interpolator);
        flipAnimation.setDuration(ANIMATION_DURATION);
        flipAnimation.setFillAfter(true);

        // The opposite rotation, from -180 back to 0, so an arrow left at -180 by flipAnimation
        // turns back to its starting angle.
        reverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(interpolator);
        reverseFlipAnimation.setDuration(ANIMATION_DURATION);
        reverseFlipAnimation.setFillAfter(true);



        this.releaseLabel = releaseLabel;
        this.pullLabel = pullLabel;
        this.refreshingLabel = refreshingLabel;

        // Mode 2 picks the up arrow; any other value, such as 1, falls to the default and picks
        // the down arrow.
        switch (mode) {
            case 2:
                arrowImage.setImageResource(R.drawable.pulltorefresh_up_arrow);
                break;
            default:
                arrowImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
                break;
        }

        // Apply the header colours defined in the attributes
        if (attrs.hasValue(R.styleable.PullToRefreshListView_ptrHeaderBackground)) {
            this.setBackgroundColor(attrs.getColor(
                    R.styleable.PullToRefreshListView_ptrHeaderBackground, Color.WHITE));
        }
        if (attrs.hasValue(R.styleable.PullToRefreshListView_ptrHeaderTextColor)) {
            setTextColor(attrs.getColor(
                    R.styleable.PullToRefreshListView_ptrHeaderTextColor, Color.BLACK));
        }
    }

    /**
     * Returns the label to the pull text and shows the arrow in place of the spinner, undoing what
     * refreshing changed.
     */
    public void reset() {
        headerText.setText(pullLabel);
        arrowImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    public void releaseToRefresh() {
        headerText.setText(releaseLabel);
        // Clearing first restarts the flip from its start angle even if the reverse flip is still
        // running.
        arrowImage.clearAnimation();
        arrowImage.startAnimation(flipAnimation);
    }

    /**
     * Only stores the text; the visible label changes at the next reset or pullToRefresh call.
     */
    public void setPullLabel(String pullLabel) {
        this.pullLabel = pullLabel;
    }

    public void refreshing() {
        headerText.setText(refreshingLabel);
        arrowImage.clearAnimation();
        // INVISIBLE keeps the arrow's layout space while it is hidden; reset makes it visible
        // again.
        arrowImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setRefreshingLabel(String refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    public void setReleaseLabel(String releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    public void pullToRefresh() {
        headerText.setText(pullLabel);
        arrowImage.clearAnimation();
        arrowImage.startAnimation(reverseFlipAnimation);
    }

    public void setTextColor(int color) {
        headerText.setTextColor(color);
    }

}
