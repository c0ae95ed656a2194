/*
 * Shows one recommended block: a cover image from the first list entry and a column of
 * title/subtitle rows, one per RedirectInfo, each opening its redirect when tapped. createView
 * wires the cover and container clicks to the redirectInfo field. bindData resets that field and
 * fills the cover. It then hides every row and shows only as many rows as there are RedirectInfo
 * entries.
 */
package com.caldevio.kada.main.viewholders;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.animation.PulseAnimator;
import com.caldevio.kada.main.vo.BaseModelListVO;

/**
 * 推荐的文章条目
 *
 */
public class RecommendArticleViewHolder extends DataViewHolder<BaseModelListVO> {
    View rootView;
    SimpleDraweeView coverView;
    ViewGroup containerView;
    Context context;
    /**
     * Target for the cover and container clicks. It is null when the first entry is not a
     * RedirectInfo, and then those clicks do nothing.
     */
    RedirectInfo redirectInfo;
    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_datalist_recommend_article, null);
        coverView = (SimpleDraweeView) rootView.findViewById(R.id.datalist_recommend_article_cover);
        containerView = (ViewGroup) rootView.findViewById(R.id.datalist_recommend_articles_container);
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (redirectInfo != null){
                    RedirectActivity.startRedirect(context, redirectInfo);
                }
            }
        });
        // Pulses the cover toward 0.8 scale over 100 ms and redirects only in onAnimationEnd, so
        // the tap feedback plays before the screen changes.
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.nineoldandroids.view.ViewHelper.setPivotX(v, 0.5f);
                com.nineoldandroids.view.ViewHelper.setPivotY(v,0.5f);
                PulseAnimator pulseAnimator = new PulseAnimator(0.8f);
                pulseAnimator.prepare(v).setDuration(100).start();
                pulseAnimator.addAnimatorListener(new AnimatorListenerAdapter(){
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (redirectInfo != null){
                            RedirectActivity.startRedirect(context, redirectInfo);
                        }
                    }
                });
            }
        });
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelListVO item) {
        if (item == null || item.getItemList() == null || item.getItemList().size() == 0){
            return;
        }
        // Cleared first so that a rebind to a list whose first entry is not a RedirectInfo drops
        // the previous target.
        redirectInfo = null;
        BaseModel baseModel = (BaseModel) item.getItemList().get(0);
        if (baseModel instanceof RedirectInfo){
            RedirectInfo info = (RedirectInfo) baseModel;
            redirectInfo = info;
            // The cover loads at 100dp × 75dp. A null or empty URL leaves coverView untouched.
            if (info.getImageUrl() != null && info.getImageUrl().length() > 0){
                ImageLoader.loadImage(info.getImageUrl(), coverView, DensityUtils.dip2px(100), DensityUtils.dip2px(75));
            }
        }
        // All rows are hidden up front so rows left over from a longer earlier list disappear;
        // only the rows filled below are shown again.
        for (int i = 0; i < containerView.getChildCount(); i ++){
            containerView.getChildAt(i).setVisibility(View.GONE);
        }
        int bindIndex = 0;
        // bindIndex counts RedirectInfo entries only, including the first. For [A, X, B] with
        // three rows, row 0 shows A, row 1 shows B and row 2 stays hidden. Entries beyond the row
        // count are dropped. Each row expects a title TextView at child 0 and a subtitle TextView
        // at child 1.
        for (int i = 0; i < item.getItemList().size(); i ++){
            if (item.getItemList().get(i) instanceof RedirectInfo){
                final RedirectInfo redirect = (RedirectInfo) item.getItemList().get(i);
                if (bindIndex < containerView.getChildCount()){
                    ViewGroup viewGroup = (ViewGroup) containerView.getChildAt(bindIndex);
                    viewGroup.setVisibility(View.VISIBLE);
                    TextView textTitleView = (TextView) viewGroup.getChildAt(0);
                    TextView textDetailView = (TextView) viewGroup.getChildAt(1);
                    textTitleView.setText(redirect.getTitle());
                    textDetailView.setText(redirect.getSubtitle());
                    bindIndex ++;
                    // The listener captures the final redirect, so each row opens its own entry
                    // rather than the shared redirectInfo.
                    viewGroup.setOnClickListener(new KaDaApplication.DebouncedViewClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            RedirectActivity.startRedirect(context, redirect);
                        }
                    });
                }
            }
        }
    }
}
