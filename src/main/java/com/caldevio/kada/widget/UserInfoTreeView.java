/*
 * Shows five capability entries on a tree picture and animates it. update routes each
 * CapabilityModelInfo by dimension id to one of five CapabilityModelView slots, then calls
 * startAnim. startAnim builds two animator sets lazily, one for the five tree images and one for
 * the five fruit images of the slots, and keeps them for later calls. cancelAnim only stops the
 * sets. recycle releases the slots and drops the sets, so the next startAnim builds them again.
 */
package com.caldevio.kada.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.CapabilityModelInfo;
import com.caldevio.kada.main.views.base.BaseDataRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class UserInfoTreeView extends BaseDataRelativeLayout<List<CapabilityModelInfo>> {

    @BindView(R.id.leftTreeImageView)
    ImageView leftTreeImageView;
    @BindView(R.id.centerTreeImageView)
    ImageView centerTreeImageView;
    @BindView(R.id.rightTreeImageView)
    ImageView rightTreeImageView;
    @BindView(R.id.leftTopTreeImageView)
    ImageView leftTopTreeImageView;
    @BindView(R.id.rightTopTreeImageView)
    ImageView rightTopTreeImageView;

    @BindView(R.id.leftCapabilityModelView)
    CapabilityModelView leftCapabilityModelView;
    @BindView(R.id.centerCapabilityModelView)
    CapabilityModelView centerCapabilityModelView;
    @BindView(R.id.rightCapabilityModelView)
    CapabilityModelView rightCapabilityModelView;
    @BindView(R.id.leftTopCapabilityModelView)
    CapabilityModelView leftTopCapabilityModelView;
    @BindView(R.id.rightTopCapabilityModelView)
    CapabilityModelView rightTopCapabilityModelView;

    /**
     * Ids matched against getDimensionId. Each id has a fixed slot: 1001 center, 1002 right top,
     * 1003 left top, 1004 left, 1005 right.
     */
    public static final int DIMENSION_ID_0 = 1001;
    public static final int DIMENSION_ID_1 = 1002;
    public static final int DIMENSION_ID_2 = 1003;
    public static final int DIMENSION_ID_3 = 1004;
    public static final int DIMENSION_ID_4 = 1005;
    /**
     * Created by startAnim and set to null by recycle.
     */
    private AnimatorSet treeAnimatorSet;
    private AnimatorSet fruitAnimatorSet;

    public UserInfoTreeView(Context context) {
        super(context);
    }

    public UserInfoTreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void update(List<CapabilityModelInfo> data) {
        // A null list, or one with four or fewer entries, leaves the slots and animations
        // untouched. Entries with other ids are skipped, and a slot receives one update call per
        // matching entry, in list order.
        if (data == null || data.size() <= 4) {
            return;
        }

        for (CapabilityModelInfo capabilityModelInfo : data) {
            switch (capabilityModelInfo.getDimensionId()) {
                case DIMENSION_ID_0:
                    centerCapabilityModelView.update(capabilityModelInfo);
                    break;
                case DIMENSION_ID_1:
                    rightTopCapabilityModelView.update(capabilityModelInfo);
                    break;
                case DIMENSION_ID_2:
                    leftTopCapabilityModelView.update(capabilityModelInfo);
                    break;
                case DIMENSION_ID_3:
                    leftCapabilityModelView.update(capabilityModelInfo);
                    break;
                case DIMENSION_ID_4:
                    rightCapabilityModelView.update(capabilityModelInfo);
                    break;
            }
        }

        // Animation starts only after an update that passed the size check.
        startAnim();
    }

    public void startAnim() {
        // Each set is created once and reused, so repeated updates do not add animators.
        if (treeAnimatorSet == null) {
            treeAnimatorSet = new AnimatorSet();
            treeAnimatorSet.setDuration(500);
            treeAnimatorSet.playTogether(getTreeAnimatorList());
        }
        if (fruitAnimatorSet == null) {
            fruitAnimatorSet = new AnimatorSet();
            fruitAnimatorSet.setDuration(500);
            fruitAnimatorSet.playTogether(getFruitAnimatorList());
        }
        // A running set is not restarted, so a repeated update does not reset the bobbing.
        if (!treeAnimatorSet.isRunning()) {
            treeAnimatorSet.start();
        }
        if (!fruitAnimatorSet.isRunning()) {
            fruitAnimatorSet.start();
        }
    }

    /**
     * Cancel stops the views where they are, and the sets are kept for the next startAnim.
     */
    public void cancelAnim() {
        if (treeAnimatorSet != null && treeAnimatorSet.isRunning()) {
            treeAnimatorSet.cancel();
        }
        if (fruitAnimatorSet != null && fruitAnimatorSet.isRunning()) {
            fruitAnimatorSet.cancel();
        }
    }

    /**
     * Start delays step from 0 to 400 ms by 100 in the order left, center, right, left top, right
     * top, so the trees do not bob in step.
     */
    private List<Animator> getTreeAnimatorList() {
        List<Animator> animators = new ArrayList<>();

        ValueAnimator leftTree = initAnimator(leftTreeImageView, 0);
        ValueAnimator centerTree = initAnimator(centerTreeImageView, 100);
        ValueAnimator rightTree = initAnimator(rightTreeImageView, 200);
        ValueAnimator leftTopTree = initAnimator(leftTopTreeImageView, 300);
        ValueAnimator rightTopTree = initAnimator(rightTopTreeImageView, 400);

        animators.add(leftTree);
        animators.add(centerTree);
        animators.add(rightTree);
        animators.add(leftTopTree);
        animators.add(rightTopTree);

        return animators;
    }

    /**
     * Fruit images come from each slot's getFruitImageView and get the same delay pattern as the
     * trees.
     */
    private List<Animator> getFruitAnimatorList() {
        List<Animator> animators = new ArrayList<>();

        ImageView leftFruit = leftCapabilityModelView.getFruitImageView();
        ImageView centerFruit = centerCapabilityModelView.getFruitImageView();
        ImageView rightFruit = rightCapabilityModelView.getFruitImageView();
        ImageView leftTopFruit = leftTopCapabilityModelView.getFruitImageView();
        ImageView rightTopFruit = rightTopCapabilityModelView.getFruitImageView();

        ValueAnimator leftFruitAnimator = initAnimator(leftFruit, 0);
        ValueAnimator centerFruitAnimator = initAnimator(centerFruit, 100);
        ValueAnimator rightFruitAnimator = initAnimator(rightFruit, 200);
        ValueAnimator leftTopFruitAnimator = initAnimator(leftTopFruit, 300);
        ValueAnimator rightTopFruitAnimator = initAnimator(rightTopFruit, 400);

        animators.add(leftFruitAnimator);
        animators.add(centerFruitAnimator);
        animators.add(rightFruitAnimator);
        animators.add(leftTopFruitAnimator);
        animators.add(rightTopFruitAnimator);

        return animators;
    }

    // Endless up-and-down bobbing of the given view
    private ValueAnimator initAnimator(View view, long delay) {
        // Moves translationY from 0 to 5 pixels and back. The owning set's setDuration(500)
        // applies to each child, so each leg takes 500 ms, and the infinite repeat means a set
        // never ends by itself.
        ValueAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0, 5);
        animator.setStartDelay(delay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }

    public void recycle() {
        // Null checks allow recycle to run after unbind has cleared the bound fields.
        if (leftCapabilityModelView != null) {
            leftCapabilityModelView.recycle();
        }
        if (centerCapabilityModelView != null) {
            centerCapabilityModelView.recycle();
        }
        if (rightCapabilityModelView != null) {
            rightCapabilityModelView.recycle();
        }
        if (leftTopCapabilityModelView != null) {
            leftTopCapabilityModelView.recycle();
        }
        if (rightTopCapabilityModelView != null) {
            rightTopCapabilityModelView.recycle();
        }
        if (treeAnimatorSet != null) {
            if (treeAnimatorSet.isRunning()) {
                treeAnimatorSet.cancel();
            }
            // The set is stopped and dropped, so a later startAnim builds a new one around the
            // current views.
            treeAnimatorSet.end();
            treeAnimatorSet = null;
        }
        if (fruitAnimatorSet != null) {
            if (fruitAnimatorSet.isRunning()) {
                fruitAnimatorSet.cancel();
            }
            fruitAnimatorSet.end();
            fruitAnimatorSet = null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_userinfo_tree;
    }
}
