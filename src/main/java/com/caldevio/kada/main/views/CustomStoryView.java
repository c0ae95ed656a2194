package com.caldevio.kada.main.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.RoundingParams;
import com.caldevio.kada.main.utils.FrescoUtils;

/**
 * A story cover in lists: the cover image with its border, the stacked background that marks
 * a collection, a bottom shadow, the story title over the cover's foot, a serial label and
 * the play-state bars of the story being played.
 */
public class CustomStoryView extends ShadowStoryView {

    private TextView titleView;
    private TextView serializeView;
    private TextView collectFlagView;
    private String coverUrl;
    private float borderWidth;
    private int borderColor;

    public CustomStoryView(Context context) {
        this(context, null);
    }

    public CustomStoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomStoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setSingleLine(true);
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(GONE);
        addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        serializeView = new TextView(context);
        serializeView.setText("连载");
        serializeView.setTextColor(Color.WHITE);
        serializeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        serializeView.setBackgroundColor(0x88000000);
        serializeView.setVisibility(GONE);
        addView(serializeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT));

        collectFlagView = new TextView(context);
        collectFlagView.setText("合集");
        collectFlagView.setTextColor(Color.WHITE);
        collectFlagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        collectFlagView.setBackgroundColor(0x88000000);
        collectFlagView.setVisibility(GONE);
        addView(collectFlagView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
    }

    public void loadCover(String url) {
        FrescoUtils.showUrl(url, cover);
    }

    public void loadCover(String url, int width, int height) {
        FrescoUtils.showUrl(url, cover, width, height);
    }

    /**
     * Here the two numbers are the size the cover is loaded at.
     */
    @Override
    public void showUrl(String url, int width, int height) {
        FrescoUtils.showUrl(url, cover, width, height);
    }

    /**
     * The url shown by the next updateView().
     */
    public void setCoverUrl(String url) {
        coverUrl = url;
    }

    public void updateView() {
        if (coverUrl != null) {
            FrescoUtils.showUrl(coverUrl, cover);
        }
    }

    /**
     * Shows the stacked background that marks a collection.
     */
    public void setCoverBackground(int resId) {
        collectionBg.setImageResource(resId);
        collectionBg.setVisibility(VISIBLE);
    }

    public void showBg(int resId) {
        setCoverBackground(resId);
    }

    public void hideBg() {
        collectionBg.setVisibility(GONE);
    }

    public void clearCoverBackground() {
        collectionBg.setImageDrawable(null);
        collectionBg.setVisibility(GONE);
    }

    public void resetCoverBackground() {
        clearCoverBackground();
    }

    /**
     * The label in the cover's lower left corner that marks a collection.
     */
    public void showCollectFlag() {
        collectFlagView.setVisibility(VISIBLE);
    }

    public void hideCollectFlag() {
        collectFlagView.setVisibility(GONE);
    }

    public void setCollectFlagMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) collectFlagView.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        collectFlagView.setLayoutParams(layoutParams);
    }

    /**
     * Takes off the collection marks: the stacked background, the collection and serial labels.
     */
    public void hideLabel() {
        collectionBg.setVisibility(GONE);
        collectFlagView.setVisibility(GONE);
        serializeView.setVisibility(GONE);
    }

    public void setSerialize(boolean serialize) {
        serializeView.setVisibility(serialize ? VISIBLE : GONE);
    }

    /**
     * Resets the marks of a reused cover; the image stays, so an unchanged url need not load again.
     */
    public void clear() {
        hideLabel();
        hideStoryTitle();
        hideBottomShadow();
        setMode(3);
    }

    @Override
    public void setBorder(@DimenRes int borderWidthRes, @ColorInt int color) {
        borderWidth = getResources().getDimension(borderWidthRes);
        borderColor = color;
        applyBorder(borderWidth, borderColor);
    }

    @Override
    public void cancelBorder() {
        applyBorder(0, borderColor);
    }

    /**
     * A bundled picture in place of a cover: no border around it.
     */
    public void showDefaultCover() {
        applyBorder(0, borderColor);
    }

    /**
     * A downloaded cover: the border set last comes back.
     */
    public void showRemoteCover() {
        applyBorder(borderWidth, borderColor);
    }

    private void applyBorder(float width, int color) {
        RoundingParams roundingParams = cover.getHierarchy().getRoundingParams();
        if (roundingParams == null) {
            if (width == 0) {
                return;
            }
            roundingParams = new RoundingParams();
        }
        roundingParams.setBorder(color, width);
        cover.getHierarchy().setRoundingParams(roundingParams);
    }

    public ViewGroup.LayoutParams getCoverLayoutParams() {
        return cover.getLayoutParams();
    }

    public void setCoverMargin(int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        cover.setLayoutParams(layoutParams);
    }

    /**
     * Sizes the cover to this view's own layout size, less the cover's margins.
     */
    public void applySize() {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        ViewGroup.MarginLayoutParams coverParams = (ViewGroup.MarginLayoutParams) cover.getLayoutParams();
        if (params.width > 0) {
            coverParams.width = params.width - coverParams.leftMargin - coverParams.rightMargin;
        }
        if (params.height > 0) {
            coverParams.height = params.height - coverParams.topMargin - coverParams.bottomMargin;
        }
        cover.setLayoutParams(coverParams);
    }

    public void showStoryTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(VISIBLE);
    }

    public void hideStoryTitle() {
        titleView.setVisibility(GONE);
    }

    public void setStoryTitleTextSize(float sp) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setTitleMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleView.getLayoutParams();
        layoutParams.setMargins(left, top, right, bottom);
        titleView.setLayoutParams(layoutParams);
    }

    /**
     * The play-state bars: 1 playing, 2 paused, anything else none.
     */
    public void setPlayState(int state, int width, int height) {
        setMode(state, width, height);
    }
}
