/*
 * Shows progress as a rounded coloured bar whose right padding shrinks as progress grows, with a
 * star image riding at its end, plus a festival mode that hides both and shows an image with a
 * line of text. update posts its work so that widths are read after layout, then animates from 0
 * to the target over one second, and updateProgressView recomputes padding and star margin on each
 * frame. The isRefreshing flag drops any update that arrives while another is pending or
 * animating; recycle cancels the animation.
 */
package com.caldevio.kada.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.views.base.BaseRelativeLayout;

public class FruitHorizontalProgressView extends BaseRelativeLayout {
    /**
     * Widths of the whole view and of the bar, captured inside the posted runnable; both are 0
     * until then.
     */
    private int viewWidth;
    private int progressViewWidth;
    private RelativeLayout.LayoutParams starParams;
    /**
     * Original paddings of the bar, read once in doInitData so that each frame changes only the
     * right padding.
     */
    private int progressPaddingLeft, progressPaddingTop, progressPaddingBottom;
    /**
     * The bar's right padding is never set below 2dp, even at full progress.
     */
    private int minProgressPaddingRight;
    /**
     * Set when an update is accepted; cleared when the animated value reaches the target, or
     * straight away when progress is 0.
     */
    private boolean isRefreshing;
    @BindView(R.id.progressImageView)
    ImageView progressImageView;
    @BindView(R.id.starImageView)
    ImageView starImageView;
    @BindView(R.id.lastDayTextView)
    TextView lastDayTextView;
    @BindView(R.id.progressFestivalImageView)
    ImageView progressFestivalImageView;
    public FruitHorizontalProgressView(Context context) {
        super(context);
    }

    public FruitHorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_fruit_horizontal_progress;
    }

    @Override
    public void doInitData() {
        super.doInitData();
        progressPaddingLeft = progressImageView.getPaddingLeft();
        progressPaddingTop = progressImageView.getPaddingTop();
        progressPaddingBottom = progressImageView.getPaddingBottom();
        minProgressPaddingRight = LocalDisplay.dp2px(2);
        // The star's layout params are kept and changed in place; their rightMargin positions the
        // star.
        starParams = (RelativeLayout.LayoutParams) starImageView.getLayoutParams();
    }

    /**
     * progress is used as a fraction from 0 to 1, and colorId is a colour resource.
     */
    public void update(final int colorId, final float progress) {
        if (isRefreshing) {
            return;
        }
        isRefreshing = true;
        // Posting defers the work until after the pending layout pass, so getWidth returns
        // measured sizes rather than 0.
        this.post(new Runnable() {
            @Override
            public void run() {
                // Anchors the star to the right edge, so rightMargin is its distance from that
                // edge.
                starParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                GradientDrawable shape = new GradientDrawable();
                shape.setCornerRadius(LocalDisplay.dp2px(10));
                shape.setColor(getResources().getColor(colorId));
                progressImageView.setImageDrawable(shape);
                viewWidth = getWidth();
                progressViewWidth = progressImageView.getWidth();
                setProgressAnim(progress);
            }
        });
    }

    /**
     * height is in pixels; the star is made 10dp wider and 10dp taller than the bar, the bar
     * background is set, and then the animated update runs.
     */
    public void update(int colorId, float progress, int height, int bgDrawableId) {
        progressImageView.getLayoutParams().height = height;
        starImageView.getLayoutParams().width = LocalDisplay.dp2px(10) + height;
        starImageView.getLayoutParams().height = height + LocalDisplay.dp2px(10);
        progressImageView.setBackgroundResource(bgDrawableId);
        update(colorId, progress);
    }

    /**
     * Festival mode: it hides bar and star, shows the image and the text, and touches neither
     * isRefreshing nor the animator.
     */
    public void update(int height, String text) {
        progressImageView.setVisibility(GONE);
        starImageView.setVisibility(GONE);
        progressFestivalImageView.getLayoutParams().height = height;
        progressFestivalImageView.setVisibility(VISIBLE);
        lastDayTextView.setTextColor(getResources().getColor(R.color.color_9E6800));
        lastDayTextView.setText(text);
    }

    private void setProgressAnim(final float progress) {
        cancelAnim();
        // Zero skips the animator and draws an empty bar at once, clearing the flag here because
        // no update callback will run.
        if (progress == 0) {
            updateProgressView(0);
            isRefreshing = false;
            return;
        }
        animator = ValueAnimator.ofFloat(0, progress);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float givenProgress = (float) animation.getAnimatedValue();
                updateProgressView(givenProgress);
                // The flag clears only on a frame whose animated value equals the target exactly.
                if (givenProgress == progress) {
                    isRefreshing = false;
                }
            }
        });
        animator.start();
    }

    /**
     * Stops the animator, then drops its listeners and the reference, so no further frames reach
     * updateProgressView.
     */
    private void cancelAnim() {
        if (animator != null) {
            if (animator.isRunning()) {
                animator.cancel();
            }
            animator.end();
            animator.removeAllUpdateListeners();
            animator = null;
        }
    }

    private ValueAnimator animator;

    private void updateProgressView(float progress) {
        // Example: bar 200px, view 240px, star 20px, progress 0.25 gives a right padding of 150
        // and a margin of 180 - 10 = 170, within the cap of 240 - 20 = 220. At progress 1 the
        // padding of 0 is raised to 2dp and the margin of -10 is clamped to 0.
        int paddingRight = (int) (progressViewWidth * (1 - progress));
        int marginRight = (int) (viewWidth * (1 - progress));
        // Subtracting half the star's width centres the star on the progress point instead of
        // aligning its right edge there.
        int centerOffset = starImageView.getWidth() / 2;
        marginRight = marginRight - centerOffset;
        marginRight = marginRight < 0 ? 0 : marginRight;
        paddingRight = paddingRight < minProgressPaddingRight ? minProgressPaddingRight : paddingRight;
        progressImageView.setPadding(progressPaddingLeft, progressPaddingTop, paddingRight, progressPaddingBottom);
        int maxMarginRight = viewWidth - starImageView.getWidth();
        marginRight = marginRight <= maxMarginRight ? marginRight : maxMarginRight;
        starParams.rightMargin = marginRight;
    }

    /**
     * Stops any running animation; isRefreshing is left as it is.
     */
    public void recycle() {
        cancelAnim();
    }
}
