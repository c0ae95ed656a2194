/*
 * Shows a story cover in a rounded drawee, together with a background image, a bottom shadow image
 * and an audio visualizer overlay that is created only when first needed. The constructors end in
 * init, which inflates the item layout into this FrameLayout and caches its children. Every other
 * method then adjusts those children. Border and rounding calls each read the cover hierarchy's
 * RoundingParams, edit them and set them back.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.generic.RoundingParams;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.FrescoUtils;

public class ShadowStoryView extends FrameLayout {
    private Context mContext;

    ImageView collectionBg;
    ScaleDraweeView cover;
    private FrameLayout container;
    /**
     * Inflating with this view as root attaches the layout and returns that root, so mContainer is
     * this view itself, and overlays added to it sit above the inflated children.
     */
    ViewGroup mContainer;
    ImageView bottomShadow;

    public ShadowStoryView(@NonNull Context context) {
        this(context, null);
    }

    public ShadowStoryView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowStoryView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    void init(Context context){
        mContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_shadow_story_item, this);
        cover = (ScaleDraweeView) mContainer.findViewById(R.id.cover);
        collectionBg = (ImageView) mContainer.findViewById(R.id.color_bg);
        bottomShadow = (ImageView)mContainer.findViewById(R.id.bottom_shadow);
    }
    /**
     * Rewrites the address through CdnUtils with the story cover size before loading, so callers
     * pass the raw address; showUrlWithCdn loads its address unchanged.
     */
    public void showUrl(String url){
        url = CdnUtils.getImgCdnUrl(url, CdnUtils.getStoryCoverSize(),true);
        FrescoUtils.showImg(cover,url);
    }
    public void showUrl(String url, int errorResId, int placeHolderResId) {
        url = CdnUtils.getImgCdnUrl(url, CdnUtils.getStoryCoverSize(),true);
        FrescoUtils.showImg(cover, url, errorResId, placeHolderResId);

    }
    public void showUrlWithCdn(String url,int errorResId, int placeHolderResId) {
        FrescoUtils.showImg(cover, url, errorResId, placeHolderResId);

    }
    /**
     * Does nothing below Lollipop, and it only zeroes the border width, leaving the corner
     * rounding as it was.
     */
    public void cancelRound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RoundingParams roundingParams = cover.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorderWidth(0);
            }
            cover.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    public void setCoverLayout(int width, int height){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cover.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        cover.setLayoutParams(layoutParams);
    }

    /**
     * Only on Lollipop and later, this applies a white border of the story_cover_border width;
     * setBorder does the same on every API level with a width and color the caller chooses.
     */
    public void setRound() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RoundingParams roundingParams = cover.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorderWidth(getResources().getDimension(R.dimen.story_cover_border));
                roundingParams.setBorderColor(0xffffffff);
            }
            cover.getHierarchy().setRoundingParams(roundingParams);
        }
    }

    /**
     * The width is a dimension resource id, but the color is an already resolved value, unlike
     * setRoundBorderColor, which resolves a color resource id. When the hierarchy has no rounding
     * params, the same null is set back.
     */
    public void setBorder(@DimenRes int borderWidth, @ColorInt int borderColor) {
        RoundingParams roundingParams = cover.getHierarchy().getRoundingParams();
        if (roundingParams != null) {
            roundingParams.setBorderWidth(getResources().getDimension(borderWidth));
            roundingParams.setBorderColor(borderColor);
        }
        cover.getHierarchy().setRoundingParams(roundingParams);
    }

    public void cancelBorder(){
        RoundingParams roundingParams = cover.getHierarchy().getRoundingParams();
        if (roundingParams != null) {
            roundingParams.setBorderWidth(0);
        }
        cover.getHierarchy().setRoundingParams(roundingParams);
    }

    public void showCollectionBg(int resId){
        collectionBg.setImageResource(resId);
        collectionBg.setVisibility(VISIBLE);
    }

    public void setBottomShadow(int resId){
        bottomShadow.setBackgroundResource(resId);
    }

    public void showBottomShadow(){
        bottomShadow.setVisibility(VISIBLE);
    }

    public void hideBottomShadow(){
        bottomShadow.setVisibility(GONE);
    }

    public void setRoundBorderColor(int colorRes){
        RoundingParams roundingParams = cover.getHierarchy().getRoundingParams();
        if(roundingParams != null){
            roundingParams.setBorderColor(getResources().getColor(colorRes));
        }
        cover.getHierarchy().setRoundingParams(roundingParams);
    }

    public void setPlaceHolder(int resId) {
        cover.getHierarchy().setPlaceholderImage(resId);
    }
    public void hideCollectionBg(){
        collectionBg.setVisibility(GONE);
    }

    public void hideBgNoMargin(){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cover.getLayoutParams();
        layoutParams.setMargins(0,0,0,0);
        cover.setLayoutParams(layoutParams);
    }
    @Deprecated
    public void setMode(int mode) {
        // Passing -1 for both sizes makes a newly created visualizer half the cover's measured
        // size.
        setMode(mode, -1, -1);
    }

    /**
     * The sizes matter only when the visualizer is first created; later calls reuse the tagged
     * view at its first size. A -1 size falls back to half the measured cover, so a 300 by 200
     * cover gives a 150 by 100 centered overlay, and an unmeasured cover gives 0. Any mode other
     * than 1 or 2 sets drawing to 2 and hides an existing visualizer, and it does nothing if none
     * exists yet.
     */
    public void setMode(int mode, int width, int height) {
        Object object = cover.getTag(R.id.listen_visualview);
        VisualizerView mVisualizerView = null;
        if(object instanceof VisualizerView){
            mVisualizerView = (VisualizerView)object;
        }
        // modes 1 and 2 show the visualizer; 1 shows it without drawing
        if (mode == 1 || mode == 2) {
            if (mVisualizerView == null) {
                mVisualizerView = new VisualizerView(getContext());
                if (width == -1) {
                    width = cover.getMeasuredWidth() / 2;
                }
                if (height == -1) {
                    height = cover.getMeasuredHeight() / 2;
                }
                FrameLayout.LayoutParams layoutParams = new LayoutParams(width, height);
                layoutParams.gravity = Gravity.CENTER;
                mVisualizerView.setBackgroundResource(R.drawable.round_corner_visual_view);
                mContainer.addView(mVisualizerView, layoutParams);
                // The tag is how later calls find this view again instead of adding a second
                // overlay.
                cover.setTag(R.id.listen_visualview, mVisualizerView);
            }
            mVisualizerView.setVisibility(VISIBLE);
            mVisualizerView.setDrawing(mode != 1 ? 1 : 0);
        } else {
            if (mVisualizerView != null) {
                mVisualizerView.setDrawing(2);
                mVisualizerView.setVisibility(GONE);
            }

        }

    }


}
