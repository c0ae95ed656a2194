/*
 * An ImageView that plays a three-stage pop animation: it shrinks in from double size while fading
 * in, swells to 1.3 times while dimming slightly, then settles to 0.8 times and either stays
 * opaque or fades out. showDrawable sets the image and then calls animateTick. animateTick and
 * cancelAnimation both tear down any running set first, so animatorSet holds at most one
 * AnimatorSet at a time. An optional TickListener is told when the whole set starts and ends.
 */
package com.caldevio.kada.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TickCountImageView extends ImageView  {
    public TickCountImageView(Context context) {
        super(context);
    }

    public TickCountImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TickCountImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TickCountImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The set currently animating, or null; animateTick replaces it and cancelAnimation clears it.
     */
    AnimatorSet animatorSet;

    public static interface TickListener {
        void onStart();
        void onEnd();
    }

    TickListener listener;

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void showDrawable(int resId, boolean visible) {
        // The new drawable is set before the animation starts, so the new image is what animates.
        setImageDrawable(getContext().getResources().getDrawable(resId));
        animateTick(visible);
    }

    void animateTick(boolean visible) {
        // Cancelling a running set also delivers onAnimationEnd to its listeners, so
        // listener.onEnd can fire here before the new set replaces it.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.end();
            animatorSet = null;
        }
        animatorSet = new AnimatorSet();

        // Stage one, 300 ms: scale goes from 2 to 1 and alpha from 0 to 1.
        ObjectAnimator startScaleX = ObjectAnimator.ofFloat(this, "scaleX", 2f, 1f).setDuration(300);
        ObjectAnimator startScaleY = ObjectAnimator.ofFloat(this, "scaleY", 2f, 1f).setDuration(300);
        ObjectAnimator startAlpha = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f).setDuration(300);

        ObjectAnimator midScaleX = ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.3f).setDuration(300);
        ObjectAnimator midScaleY = ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.3f).setDuration(300);
        ObjectAnimator midAlpha = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.8f).setDuration(300);

        ObjectAnimator endScaleX = ObjectAnimator.ofFloat(this, "scaleX", 1.3f, 0.8f).setDuration(400);
        ObjectAnimator endScaleY = ObjectAnimator.ofFloat(this, "scaleY", 1.3f, 0.8f).setDuration(400);
        // The final alpha depends on visible: 1 leaves the image shown and 0 fades it out. Only
        // alpha changes, and setVisibility is not called.
        ObjectAnimator endAlpha = ObjectAnimator.ofFloat(this, "alpha", 0.8f, (visible ? 1f : 0f)).setDuration(400);

        // Each stage is chained after the previous stage's alpha animator. The animators within a
        // stage share one duration, so the stages run back to back for 300 + 300 + 400 = 1000 ms.
        animatorSet.play(startScaleX).with(startScaleY).with(startAlpha);
        animatorSet.play(midScaleX).with(midScaleY).with(midAlpha).after(startAlpha);
        animatorSet.play(endScaleX).with(endScaleY).with(endAlpha).after(midAlpha);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires once the whole set has finished, and also after a cancel.
                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Uses the same teardown as animateTick but starts no new set; if a set was running,
     * listener.onEnd may fire.
     */
    void cancelAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.end();
            animatorSet = null;
        }
    }
}
