/*
 * Shows an ad item as a vertical stack of full-width images. createView builds an empty vertical
 * LinearLayout once; bindData rebuilds its children from the ad's url list on every bind. Each url
 * gets a new image view with a fixed size and is loaded at that same size.
 */
package com.caldevio.kada.main.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.MainFragmentAdInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

import java.util.List;

/**
 * The book home's ad row: the ad's images one under another, each as wide as the screen.
 */
public class AdViewHolder extends DataViewHolder<BaseModelVO> {
    /**
     * Height of an ad image as a share of its width.
     */
    private static final float IMAGE_RATIO = 0.4f;

    /**
     * Both fields are set in createView and read in every bind, so createView must run first.
     */
    Context context;
    LinearLayout layout;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    public void bindData(int position, BaseModelVO vo) {
        // A null item or one whose model is not an ad returns before the layout is cleared, so the
        // previous images stay in place.
        if (vo == null || !(vo.getModel() instanceof MainFragmentAdInfo)) {
            return;
        }
        List<String> imageUrls = ((MainFragmentAdInfo) vo.getModel()).getImageUrls();
        // Old images are removed first so that a recycled row does not keep stacking images from
        // earlier binds; a null list then leaves the row empty.
        layout.removeAllViews();
        if (imageUrls == null) {
            return;
        }
        int width = DensityUtils.screenWidth;
        // For example, a 1080 px screen gives 1080 x 432 images.
        int height = (int) (width * IMAGE_RATIO);
        for (String url : imageUrls) {
            ScaleDraweeView image = new ScaleDraweeView(context);
            layout.addView(image, new LinearLayout.LayoutParams(width, height));
            ImageLoader.loadImage(image, url, width, height);
        }
    }
}
