package com.caldevio.kada.main.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.event.EventCenter;
import com.caldevio.kada.main.event.StoryLimitFreeEndedEvent;
import com.caldevio.kada.main.model.StoryCollectionDetail;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.widget.CollectionReadingModelView;
import com.caldevio.kada.widget.CollectionRecommendView;

import cn.iwgang.countdownview.CountdownView;

/**
 * Head of a story collection's page: its banner, serial state, whether it is subscribed, and for
 * an unsubscribed one the recommendation with the countdown of a limited-free period; below, the
 * reading abilities the collection trains.
 */
public class StoryCollectionBlurDetailViewHolder extends BaseViewHolder<BaseModelVO> {

    ScaleDraweeView banner;
    TextView serialize;
    View subscribedLayout;
    CollectionRecommendView collectionRecommendView;
    View topLayout;
    CollectionReadingModelView collectionReadingModelView;

    private StoryCollectionDetail info;
    /**
     * Absolute end time of the limited-free period, to resume the countdown after a detach.
     */
    private long limitFreeEndTime;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_story_collection_blur_detail;
    }

    @Override
    public View createView(ViewGroup parent) {
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        collectionRecommendView.setOnCountdownIntervalListener(1000, new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {
                collectionRecommendView.refreshTime(remainTime);
            }
        });
        collectionRecommendView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                if (info != null) {
                    EventCenter.fireEvent(new StoryLimitFreeEndedEvent(info.getCollectId()));
                }
                collectionRecommendView.hideCountdownContainer();
                collectionRecommendView.stopRefreshTime();
            }
        });
        return rootView;
    }

    @Override
    public void showData(int position, BaseModelVO data) {
        if (data == null || !(data.getModel() instanceof StoryCollectionDetail)) {
            return;
        }
        info = (StoryCollectionDetail) data.getModel();
        ImageLoader.loadImage(banner, TextUtils.isEmpty(info.getBannerUrl()) ? info.getCoverUrl() : info.getBannerUrl());
        serialize.setText(info.getSerialize());
        serialize.setVisibility(TextUtils.isEmpty(info.getSerialize()) ? View.GONE : View.VISIBLE);
        boolean subscribed = info.getSubscribe() == 1;
        subscribedLayout.setVisibility(subscribed ? View.VISIBLE : View.GONE);
        if (subscribed) {
            collectionRecommendView.setVisibility(View.GONE);
            collectionRecommendView.hideCountdownContainer();
            collectionRecommendView.stopRefreshTime();
        } else {
            collectionRecommendView.setVisibility(View.VISIBLE);
            if (Extflag.isLimitFreeStoryCollection(info.getExtFlag())) {
                collectionRecommendView.showCountdownContainer();
                limitFreeEndTime = info.getRemainingTime();
                collectionRecommendView.refreshTime(limitFreeEndTime - System.currentTimeMillis());
            } else {
                collectionRecommendView.hideCountdownContainer();
                collectionRecommendView.stopRefreshTime();
            }
            collectionRecommendView.update(info);
        }
        collectionReadingModelView.update(info.getDimensionIdList());
    }

    @Override
    public void onViewAttachedToWindow() {
        super.onViewAttachedToWindow();
        if (info != null && info.getSubscribe() != 1 && Extflag.isLimitFreeStoryCollection(info.getExtFlag())) {
            collectionRecommendView.refreshTime(limitFreeEndTime - System.currentTimeMillis());
        }
    }

    @Override
    public void onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow();
        collectionRecommendView.stopRefreshTime();
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        collectionRecommendView.stopRefreshTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        collectionReadingModelView.recycle();
        collectionRecommendView.stopRefreshTime();
        collectionRecommendView.recycle();
    }
}
