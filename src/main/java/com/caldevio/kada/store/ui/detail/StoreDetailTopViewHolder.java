/*
 * Builds the top of a product detail list: an auto-scrolling picture banner with a page indicator
 * and an optional e-book icon. createView inflates the layout and sizes the pager to the full
 * screen width by 0.6 of that width. When an event target exists, it also ties auto-scroll to the
 * target's resume, pause and restart callbacks. bindView then reads a ProductDetail from the item,
 * passes its pictures to the nested BannerAdapter and the indicator, and looks for a "jumpurl"
 * property to use as the icon's redirect target. createView must run before bindView, because
 * bindView uses the views that createView finds.
 */
package com.caldevio.kada.store.ui.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.RecyclingPagerAdapter;
import com.caldevio.kada.main.event.EventBus;
import com.caldevio.kada.main.event.EventListener;
import com.caldevio.kada.main.viewholder.BaseViewHolder;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.views.AnimIndicator;
import com.caldevio.kada.main.views.AutoScrollViewPager;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.model.GoodImg;
import com.caldevio.kada.store.model.ProductDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品详情顶部banner ViewHolder
 */
public class StoreDetailTopViewHolder extends BaseViewHolder<BaseModelVO> {
    AutoScrollViewPager viewPager;
    AnimIndicator indicator;
    BannerAdapter bannerAdapter;
    private ImageView ebookIcon;
    /**
     * Redirect target taken from a non-empty "jumpurl" property in bindView; the click listener
     * reads it only when the icon is tapped.
     */
    private String jumpUrl;
    /**
     * Parent's context, kept so the icon click can start the redirect.
     */
    private Context context;
    private ProductDetail productDetail;
    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_holder_store_top, null);
        viewPager = (AutoScrollViewPager) view.findViewById(R.id.banner_viewpager);
        indicator = (AnimIndicator) view.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        ebookIcon = (ImageView)view.findViewById(R.id.iv_ebook);
        int imageWidth = ScreenUtils.getScreenWidth(parent.getContext());
        // Banner height is 60% of screen width, e.g. a 1080 px wide screen gives 648 px; the
        // adapter gets the same size so images are requested at the page size.
        int imageHeight = (int)(ScreenUtils.getScreenWidth(parent.getContext())*0.6f);
        bannerAdapter = new BannerAdapter(inflater.getContext(), imageWidth, imageHeight);
        viewPager.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        viewPager.getLayoutParams().height = imageHeight;
        viewPager.setAdapter(bannerAdapter);
        // Auto-scroll follows the host's lifecycle only when an event target is set; otherwise
        // scrolling is started only by bindView.
        if (eventTarget != null) {
            EventBus.register(eventTarget, new EventListener() {
                @Override
                public void onResume() {
                    super.onResume();
                    viewPager.startAutoScroll();
                }

                @Override
                public void onPause() {
                    super.onPause();
                    viewPager.stopAutoScroll();
                }

                @Override
                public void onRestart() {
                    super.onRestart();
                    viewPager.startAutoScroll();
                }
            }).bindLifecycle();
        }
        return view;

    }

    /**
     * Pager adapter over GoodImg items, where each page is a reused view holding one cover image
     * loaded at the banner's width and height.
     */
    public static class BannerAdapter extends RecyclingPagerAdapter {

        class BannerViewHolder {
            SimpleDraweeView cover;

            public BannerViewHolder(ViewGroup view) {
                cover = (SimpleDraweeView) view.findViewById(R.id.cover);
            }
        }

        private Context context;
        private List<GoodImg> items;
        private int imageWidth;
        private int imageHeight;

        public BannerAdapter(Context context, int imageWidth, int imageHeight) {
            this.context = context;
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            BannerViewHolder holder;
            // A recycled page carries its holder under the view_holder_item tag, which is set when
            // the page is first inflated below.
            if (convertView != null) {
                holder = (BannerViewHolder) convertView.getTag(R.id.view_holder_item);
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.view_holder_store_top_item, null);
                holder = new BannerViewHolder((FrameLayout)convertView);
                convertView.setTag(R.id.view_holder_item, holder);
            }
            SimpleDraweeView cover = holder.cover;
            String url = items.get(position).getUrl();
            // Only reload the image when the cover shows a different url
            boolean needRefresh = true;
            // The cover uses the same tag key to store the last url it loaded; an unset tag leaves
            // needRefresh true, so a new page always loads.
            if (cover.getTag(R.id.view_holder_item) != null) {
                String uri = (String) cover.getTag(R.id.view_holder_item);
                if (TextUtils.equals(uri, url)) {
                    needRefresh = false;
                }
            }
            if (needRefresh) {
                cover.setTag(R.id.view_holder_item, url);
                ImageLoader.loadImage(url, cover, imageWidth, imageHeight);
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // Stays zero until setData is first called, so the pager has no pages before then.
            return items == null ? 0 : items.size();
        }


        /**
         * Maps a position onto the item list by modulo, e.g. position 7 with 3 items gives 1; with
         * no items the position is returned unchanged, which avoids dividing by zero.
         */
        public int getRealPosition(int position) {
            return items.size() == 0 ? position : position % items.size();
        }

        /**
         * Copies the elements into a new ArrayList so later changes to the caller's list don't
         * change the pages, then tells the pager to refresh.
         */
        public void setData(List<GoodImg> items) {
            this.items = new ArrayList<>();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

    }

    @Override
    public void bindView(int position, BaseModelVO vo) {
        // If the model is not a ProductDetail, the method returns at once and the views keep their
        // earlier state.
        if (vo.getModel() == null || !(vo.getModel() instanceof ProductDetail)) {
            return;
        }
        productDetail = (ProductDetail)vo.getModel();
        // A missing or empty picture list leaves the banner and indicator as they were.
        if (productDetail.getPictures() != null && productDetail.getPictures().size() > 0) {
            indicator.setCount(productDetail.getPictures().size());
            bannerAdapter.setData(productDetail.getPictures());
            // Scrolling is stopped, the interval set to 4000 ms, and scrolling started again, so
            // every bind with pictures restarts auto-scroll.
            viewPager.stopAutoScroll();
            viewPager.postInvalidate();
            viewPager.setInterval(4000);
            viewPager.startAutoScroll();
        }
        // Every property named "jumpurl" is checked: a non-empty value shows the icon and stores
        // the target, and an empty one hides the icon. Without such a property this loop leaves
        // the icon's visibility untouched.
        for (int i = 0; i < productDetail.getProperties().size(); i++) {
            ProductDetail.Properties properties = productDetail.getProperties().get(i);
            if (TextUtils.equals(properties.getName(),"jumpurl")) {
                if (!TextUtils.isEmpty(properties.getValue())) {
                    ebookIcon.setVisibility(View.VISIBLE);
                    jumpUrl = properties.getValue();
                } else {
                    ebookIcon.setVisibility(View.GONE);
                }
            }
        }
        // A listener is set on every bind; it reads jumpUrl when clicked, not when it is set.
        ebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RedirectActivity.redirect(context, jumpUrl);
            }
        });
    }
}
