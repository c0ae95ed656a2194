/*
 * Shows a list of recommendations as an auto-scrolling banner pager that advances every 4000 ms.
 * createView sizes the pager to the full screen width and the banner_height dimension, then
 * attaches the inner adapter. bindList copies the data into the shared items list, switches the
 * adapter to its 500-page mode and starts scrolling. The adapter maps each page position back into
 * items by remainder, so the pages repeat the list in order. stopAutoScroll and refresh pause and
 * resume scrolling, using the pager and adapter that createView set up.
 */
package com.caldevio.kada.main.ui.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.RecommendVO;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.AutoScrollViewPager;
import com.caldevio.kada.main.views.RecyclingPagerAdapter;
import com.caldevio.kada.main.views.ScaleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BannerCardView extends BaseHolder {

    /**
     * Shared by the card and its adapter: bindList replaces the contents, and the adapter reads
     * them for every page.
     */
    List<BaseVO> items = new ArrayList<>();
    BannerPagerAdapter adapter;
    AutoScrollViewPager viewPager;
    FrameLayout container;
    private int coverWidth;
    private int coverHeight;
    /**
     * Given by the caller. Type 1 gives the small cover its own height dimension; any other value
     * makes it square.
     */
    int type;
    public BannerCardView(Context context,int type) {
        super(context);
        this.type=type;
    }

    public void stopAutoScroll(){
        viewPager.stopAutoScroll();
    }

    public void refresh(){
        viewPager.startAutoScroll();
        adapter.notifyDataSetChanged();
        viewPager.postInvalidate();
    }

    @Override
    public View createView() {
        View view = View.inflate(context, R.layout.banner,null);
        viewPager = (AutoScrollViewPager)view.findViewById(R.id.banner_viewpager);
        container = (FrameLayout)view.findViewById(R.id.banner_container);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = (int)context.getResources().getDimension(R.dimen.banner_height);
        adapter = new BannerPagerAdapter(context);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        params.width = width;
        // Remembered so banner images are requested at the pager's own size.
        coverWidth = width;
        params.height = height;
        coverHeight = height;
        viewPager.setLayoutParams(params);
        viewPager.setAdapter(adapter);
        return view;
    }

    @Override
    public void bind(BaseVO item) {

    }

    @Override
    public void bindList(List<BaseVO> data) {
        if (data != null && data.size() > 0) {
            // The old items are cleared before copying, so the banner shows only the latest list;
            // a null or empty list keeps the previous one.
            items.clear();
            items.addAll(data);

            adapter.setInfinite(true);
            adapter.notifyDataSetChanged();
            viewPager.postInvalidate();
            viewPager.setInterval(4000);//刷新时间间隔为毫秒
            viewPager.startAutoScroll();
        }
    }

    class BannerPagerAdapter extends RecyclingPagerAdapter {
        boolean infinite;
        public BannerPagerAdapter(Context context) {
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if(convertView==null){
                convertView = View.inflate(context,R.layout.album_banner_layout,null);
            }
            // Before any data is bound, a page is returned empty instead of indexing into an empty
            // list.
            if (items == null || items.size() == 0){
                return convertView;
            }
            ScaleDraweeView cover = (ScaleDraweeView) convertView.findViewById(R.id.cover);
            cover.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            RelativeLayout introductionContainer = (RelativeLayout) convertView.findViewById(R.id.introduction_container);
            introductionContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
            TextView introduction = (TextView) convertView.findViewById(R.id.introduction);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            ScaleDraweeView smallCover = (ScaleDraweeView) convertView.findViewById(R.id.small_cover);

            // Wraps the virtual page index into the list; with 3 items, page 7 shows item 1.
            position = toRealPosition(position);
            BaseVO banner = items.get(position);
            RecommendVO albumInfo = null;
            if(banner instanceof  RecommendVO){
                albumInfo = (RecommendVO) banner;
                // A non-empty banner URL shows the full-size image. Otherwise, with content and a
                // non-empty cover URL, the page shows the text introduction with a small cover.
                // With neither, or for an item that is not a RecommendVO, the views keep whatever
                // a recycled page last showed.
                if(albumInfo.getBannerUrl() != null && !albumInfo.getBannerUrl().equals("")){
                    cover.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(albumInfo.getBannerUrl(),cover, coverWidth, coverHeight);
                    introductionContainer.setVisibility(View.GONE);
                } else if(albumInfo.getContent() != null && albumInfo.getCoverUrl() != null && !albumInfo.getCoverUrl().equals("")) {
                    cover.setVisibility(View.GONE);
                    introductionContainer.setVisibility(View.VISIBLE);
                    introduction.setText(albumInfo.getContent());
                    name.setText(albumInfo.getName());
                    int smallCoverWidth  ;
                    int smallCoverHeight ;
                    if(BannerCardView.this.type==1) {
                        smallCoverWidth = context.getResources().getDimensionPixelOffset(R.dimen.album_banner_small_cover_width);
                        smallCoverHeight = context.getResources().getDimensionPixelOffset(R.dimen.album_banner_small_cover_height);
                    }else{
                        smallCoverWidth = context.getResources().getDimensionPixelOffset(R.dimen.album_banner_small_cover_width);
                        smallCoverHeight = context.getResources().getDimensionPixelOffset(R.dimen.album_banner_small_cover_width);
                    }
                    smallCover.getLayoutParams().width = smallCoverWidth;
                    smallCover.getLayoutParams().height = smallCoverHeight;
                    ImageLoader.loadImage(albumInfo.getCoverUrl(),smallCover,smallCoverWidth, smallCoverHeight);
                }
            }


            return convertView;
        }

        @Override
        public int getCount() {
            // In infinite mode the pager reports 500 pages whatever the list size; with 4 items it
            // cycles the list 125 times before reaching the last page.
            return infinite ? 500 : items.size(); // 如果要实现无限轮播，这个值可以设置为一个int类型的最大值
        }

        public int toRealPosition(int position) {
            // Returning the position unchanged for an empty list keeps the remainder below from
            // dividing by zero.
            if (items.size() == 0)
                return position;
            int realPosition = position % items.size();
            return realPosition;
        }

        public void setInfinite(boolean infinite) {
            this.infinite = infinite;
        }
    }
}
