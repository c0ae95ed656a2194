/*
 * Shows a list item's RedirectInfo entries as an auto-playing image carousel, and a tap opens the
 * tapped entry through RedirectActivity. createView inflates the layout and installs the inner
 * image loader. When a host is set, it also ties autoplay to the host's visibility events.
 * bindData then passes the filtered entries to the banner and must finish with banner.start(). The
 * inner loader reads the holder's width and height fields, so the height computed in bindData is
 * also the size requested for each image.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.ReceiverRegistrar;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoaderInterface;

import java.util.ArrayList;
import java.util.List;

public class BannerViewHolder extends DataViewHolder<BaseModelListVO> {

    Banner banner;
    View rootView;
    int width;
    /**
     * height carries over between binds, because it changes only when the first entry gives a
     * positive banner height.
     */
    int height;
    Context context;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_datalist_banner, parent,
                false);
        banner = (Banner) rootView.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        // Without a host no visibility receiver is registered, so visibility changes never stop or
        // restart autoplay.
        if (host != null) {
            EventBusHelper.attachTo(host, new ReceiverRegistrar() {
                @Override
                public void onVisible() {
                    super.onVisible();
                    banner.startAutoPlay();
                }

                @Override
                public void onInvisible() {
                    super.onInvisible();
                    banner.stopAutoPlay();
                }

                @Override
                public void onVisibleFromInvisible() {
                    super.onVisibleFromInvisible();
                    banner.startAutoPlay();
                }
            }).registerSelf();
        }
        return rootView;
    }

    @Override
    public void bindData(final int position, BaseModelListVO baseModelListVO) {
        // A null or empty list returns before touching the banner, which keeps whatever images and
        // click listener an earlier bind gave it.
        if (baseModelListVO == null || baseModelListVO.getItemList() == null || baseModelListVO.getItemList().size() == 0) {
            return;
        }
        final List<RedirectInfo> redirectInfos = new ArrayList<>();
        // Only RedirectInfo items are kept, in their original order. This one list backs both the
        // images and the click lookup, so a page index maps to the same entry in both.
        for (BaseModel m : baseModelListVO.getItemList()) {
            if (m instanceof RedirectInfo) {
                redirectInfos.add((RedirectInfo) m);
            }
        }
        if (redirectInfos.size() > 0) {
            RedirectInfo redirectInfo = redirectInfos.get(0);
            if (redirectInfo.getBannerHeight() > 0) {
                // 按屏幕宽度等比缩放 banner 高度
                height = redirectInfo.getBannerHeight() * DensityUtils.screenWidth / 320;
                this.banner.getLayoutParams().height = height;
            }
        }
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // This position is the banner's page index, and it hides the adapter position
                // passed to bindData.
                if (position < redirectInfos.size() && context != null) {
                    RedirectActivity.redirect(context, redirectInfos.get(position));
                }
            }
        });
        //设置图片集合
        banner.setImages(redirectInfos);
        //设置banner动画效果
        banner.setBannerAnimation(Transformer.Default);
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置是否自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(4000);
        banner.setIndicatorGravity(BannerConfig.CENTER);
        //banner设置方法全部调用完毕时最后调用
        banner.start();

    }

    /**
     * The class is non-static so it can read the holder's width and height each time an image
     * loads.
     */
    public class GlideImageLoader implements ImageLoaderInterface {
        @Override
        public void displayImage(Context context, Object path, View imageView) {
            // The cast holds for views made by createImageView, which returns a ScaleDraweeView.
            displayCover(context, path, (ScaleDraweeView) imageView);
        }

        @Override
        public View createImageView(Context context) {
            return createCoverView(context);
        }

        public void displayCover(Context context, Object path, ScaleDraweeView imageView) {
            // Items that are not RedirectInfo get no image.
            if (path != null && path instanceof RedirectInfo) {
                ImageLoader.load(((RedirectInfo) path).getImageUrl(), imageView, width, height);
            }
        }

        public ScaleDraweeView createCoverView(Context context) {
            // The item layout is inflated with no parent, and only its cover view is handed to the
            // banner.
            View inflate = View.inflate(context, R.layout.view_holder_datalist_banner_item, null);
            ScaleDraweeView coverImage = (ScaleDraweeView) inflate.findViewById(R.id.datalist_banner_item_cover);
            return coverImage;
        }
    }

}
