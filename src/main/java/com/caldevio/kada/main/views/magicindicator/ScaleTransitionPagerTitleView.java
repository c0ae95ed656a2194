/*
 * Scales a tab title with the pager's scroll. It starts at MIN_SCALE, snaps to full size or to
 * MIN_SCALE on select and deselect, and in between follows the enter or leave percent linearly.
 */
package com.caldevio.kada.main.views.magicindicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * A tab title that grows while its page comes in and shrinks while it goes out: full size when
 * selected, three quarters when not.
 */
public class ScaleTransitionPagerTitleView extends SimplePagerTitleView {

    private static final float MIN_SCALE = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        setScale(MIN_SCALE);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScale(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScale(MIN_SCALE);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // At enterPercent 0.4 the scale is 0.75 + 0.25 × 0.4 = 0.85; at 1 it reaches full size.
        setScale(MIN_SCALE + (1f - MIN_SCALE) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // Mirrors onEnter: at leavePercent 0.4 the scale is 1 − 0.25 × 0.4 = 0.9, and at 1 it is
        // back to 0.75.
        setScale(1f - (1f - MIN_SCALE) * leavePercent);
    }
}
