// Stand-in for plattysoft's com.plattysoft.leonids.ParticleSystem (not served): a burst of image
// particles drawn in a parent ViewGroup, flying out of an emitter view at random speeds (px per ms)
// and angles (degrees, 0 = right, clockwise), spinning, fading, and removed after timeToLive ms.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {
    private final ViewGroup mParentView;
    private final int mMaxParticles;
    private final Drawable mDrawable;
    private final long mTimeToLive;
    private final Random mRandom = new Random();
    private float mSpeedMin;
    private float mSpeedMax;
    private int mMinAngle;
    private int mMaxAngle = 360;
    private float mRotationSpeed;
    private int mActiveParticles;

    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        mParentView = parentView;
        mMaxParticles = maxParticles;
        mDrawable = drawable;
        mTimeToLive = timeToLive;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        mMinAngle = minAngle;
        mMaxAngle = maxAngle;
        return this;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        mRotationSpeed = rotationSpeed;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        mParentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float originX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float originY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        // Each particle in this stub is its own ImageView, added to the parent and moved by its
        // own ValueAnimator. Leonids instead draws all the particles of a system on a single view
        // that it adds to the parent.
        for (int i = 0; i < numParticles && mActiveParticles < mMaxParticles; i++) {
            launch(originX, originY);
        }
    }

    private void launch(final float originX, final float originY) {
        final ImageView particle = new ImageView(mParentView.getContext());
        Drawable.ConstantState state = mDrawable.getConstantState();
        particle.setImageDrawable(state != null ? state.newDrawable().mutate() : mDrawable);
        int width = Math.max(1, mDrawable.getIntrinsicWidth());
        int height = Math.max(1, mDrawable.getIntrinsicHeight());
        mParentView.addView(particle, new ViewGroup.LayoutParams(width, height));
        mActiveParticles++;
        final float halfWidth = width / 2f;
        final float halfHeight = height / 2f;
        float speed = mSpeedMin + mRandom.nextFloat() * (mSpeedMax - mSpeedMin);
        double angle = Math.toRadians(mMinAngle + mRandom.nextInt(Math.max(1, mMaxAngle - mMinAngle + 1)));
        final float speedX = (float) (speed * Math.cos(angle));
        final float speedY = (float) (speed * Math.sin(angle));
        ValueAnimator animator = ValueAnimator.ofFloat(0, mTimeToLive);
        animator.setDuration(mTimeToLive);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                particle.setX(originX - halfWidth + speedX * t);
                particle.setY(originY - halfHeight + speedY * t);
                particle.setRotation(mRotationSpeed * t / 1000f);
                // Every particle here fades linearly over its whole life, so it is at alpha 0.5
                // halfway through. In Leonids, particles stay opaque unless setFadeOut is called.
                particle.setAlpha(1f - t / mTimeToLive);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mParentView.removeView(particle);
                mActiveParticles--;
            }
        });
        animator.start();
    }
}
