package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;

import com.caldevio.core.model.BaseVO;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.AnimIndicator;
import com.caldevio.kada.main.views.AutoScrollViewPager;
import com.caldevio.kada.ui.adapter.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner at the top of the older home lists: recommended pictures paging by themselves, with
 * an indicator. As a list row it comes from initView, above a list from initHeadView.
 */
public class BannerViewHolder extends BaseViewHolder {
    /**
     * Banner height as a share of the screen width.
     */
    private static final float BANNER_RATIO = 0.3125f;

    private View layout;
    private AutoScrollViewPager viewPager;
    private AnimIndicator indicator;
    private BannerAdapter adapter;
    private final List<BaseVO> banners = new ArrayList<BaseVO>();

    public BannerViewHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View view = View.inflate(mContext, R.layout.banner, null);
        viewPager = (AutoScrollViewPager) getChildView(view, R.id.banner_viewpager);
        indicator = (AnimIndicator) getChildView(view, R.id.indicator);
        layout = (View) viewPager.getParent();
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = (int) (width * BANNER_RATIO);
        viewPager.getLayoutParams().height = height;
        adapter = new BannerAdapter(mContext, banners, width, height);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        return view;
    }

    /**
     * The banner as the header view of a list.
     */
    public View initHeadView() {
        return initView();
    }

    @Override
    public void loadData(List<BaseVO> list) {
        banners.clear();
        if (list != null) {
            banners.addAll(list);
        }
        adapter.notifyDataSetChanged();
        indicator.setCount(banners.size());
        if (banners.size() > 1) {
            viewPager.startAutoScroll();
        } else {
            viewPager.stopAutoScroll();
        }
    }

    public AutoScrollViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The frame around the pager, which the lists stretch when pulled down.
     */
    public View getLayout() {
        return layout;
    }

    public void onPause() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    public void onResume() {
        if (viewPager != null && banners.size() > 1) {
            viewPager.startAutoScroll();
        }
    }
}
