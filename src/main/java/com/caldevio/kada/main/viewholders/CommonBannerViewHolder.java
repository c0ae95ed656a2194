/*
 * Shows the item list's BannerInfo entries as an auto-turning banner. The constructor sizes the
 * banner, supplies an image loader that builds a scaling image view per page and loads the page's
 * url, and installs the tap handler; showData collects the banners and their urls in matching
 * order and restarts the banner. Visibility callbacks start and stop the auto-turn so it only runs
 * while the row is on screen.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BannerInfo;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.ArcView;
import com.caldevio.kada.main.views.CommonBannerView;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.module.exposure.ExposureTracker;
import com.caldevio.kada.module.launch.RedirectHelper;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of BannerInfo pictures that turn by themselves; a tap records the click and follows the
 * banner's link. Subclasses add their own tracking in trackBannerClick.
 */
public class CommonBannerViewHolder extends BaseViewHolder<BaseModelListVO> {
    /**
     * Banner height as a share of the screen width.
     */
    private static final float BANNER_RATIO = 0.4f;
    /**
     * Scene name passed to the exposure tracker for every banner click recorded here.
     */
    private static final String SCENE_BANNER = "banner";

    @BindView(R.id.layout)
    View layout;
    @BindView(R.id.bannerView)
    CommonBannerView bannerView;
    @BindView(R.id.arc_view)
    ArcView arcView;

    /**
     * Kept in the same order as the url list handed to the banner, so a tap's page position
     * indexes the right BannerInfo.
     */
    protected final List<BannerInfo> bannerList = new ArrayList<BannerInfo>();

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_common_banner;
    }

    public CommonBannerViewHolder() {
        // For example, a 1080 px screen gives a banner 432 px high.
        bannerView.getLayoutParams().height = (int) (DensityUtils.screenWidth * BANNER_RATIO);
        bannerView.setImageLoader(new ImageLoaderInterface() {
            @Override
            public void displayImage(Context context, Object path, View imageView) {
                // The path is one of the url strings passed to setImages in showData.
                ImageLoader.loadImage((ScaleDraweeView) imageView, (String) path);
            }

            @Override
            public View createImageView(Context context) {
                return new ScaleDraweeView(context);
            }
        });
        bannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // A position past the list is ignored, so no tracking or redirect happens for it.
                if (position < bannerList.size()) {
                    // Tracking runs even when the banner has no link.
                    trackBannerClick(position);
                    String redirectUri = bannerList.get(position).getRedirectUri();
                    // A banner with an empty link is still recorded but does not navigate
                    // anywhere.
                    if (!TextUtils.isEmpty(redirectUri)) {
                        RedirectHelper.redirect(redirectUri);
                    }
                }
            }
        });
        bannerView.isAutoPlay(true);
        // Each page stays for 4000 ms, that is 4 seconds, before the banner turns.
        bannerView.setDelayTime(4000);
    }

    @Override
    public void showData(int position, BaseModelListVO vo) {
        if (vo == null) {
            return;
        }
        // Cleared first so banners from an earlier bind do not remain in the list after a rebind.
        bannerList.clear();
        List<String> images = new ArrayList<String>();
        for (BaseModel model : vo.getItemList()) {
            if (model instanceof BannerInfo) {
                bannerList.add((BannerInfo) model);
                images.add(((BannerInfo) model).getBannerUrl());
            }
        }
        bannerView.setImages(images);
        // start is called after setImages so the banner shows the new pages.
        bannerView.start();
    }

    /**
     * Records a tap on the banner at position (within bannerList) for the exposure statistics.
     */
    protected void trackBannerClick(int position) {
        // Expects a valid position within bannerList; the click handler checks this before
        // calling.
        ExposureTracker.getInstance().trackBanner(SCENE_BANNER, bannerList.get(position));
    }

    @Override
    public void onBecomesVisible() {
        // Auto-turn resumes when the row comes back on screen.
        bannerView.startAutoPlay();
    }

    @Override
    public void onBecomesTotallyInvisible() {
        // Stops the turn timer while no part of the row is visible.
        bannerView.stopAutoPlay();
    }
}
