/*
 * Shows a thumbnail from the first item and flips through the rest in a marquee. createView
 * registers a visibility receiver that starts the marquee when it becomes visible and stops it
 * when partly or fully hidden. bindData feeds the marquee and sets the thumbnail's RedirectInfo
 * tag, which its click handler needs before it will redirect.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.kada.KaDaApplication;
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
import com.caldevio.kada.store.views.UPMarqueeView;

import java.util.List;

public class FlipTextViewHolder extends DataViewHolder<BaseModelListVO> {
    Context context;
    ScaleDraweeView thumbnailImage;
    UPMarqueeView marqueeView;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_flip_text, null);
        thumbnailImage = (ScaleDraweeView) view.findViewById(R.id.tbtv);
        marqueeView = (UPMarqueeView) view.findViewById(R.id.upview1);

        thumbnailImage.setOnClickListener(new KaDaApplication.AnimatedViewClickListener() {
            @Override
            public void onAnimatedClick(View v) {
                if(v.getTag() != null && v.getTag() instanceof RedirectInfo && context != null){
                    RedirectActivity.redirect(context, (RedirectInfo)v.getTag());
                }
            }
        });

        // One receiver is registered per created view, and it holds this holder's marqueeView.
        EventBusHelper.attachTo(host, new ReceiverRegistrar() {
            @Override
            public void onVisible() {
                super.onVisible();
                // The isFlipping checks keep repeated visibility events from restarting or
                // re-stopping the marquee.
                if(!marqueeView.isFlipping()){
                    marqueeView.startFlipping();
                }
            }

            @Override
            public void onPartiallyInvisible() {
                super.onPartiallyInvisible();

                if(marqueeView.isFlipping()){
                    marqueeView.stopFlipping();
                }
            }

            @Override
            public void onVisibleFromInvisible() {
                super.onVisibleFromInvisible();

                if(!marqueeView.isFlipping()){
                    marqueeView.startFlipping();
                }
            }

            @Override
            public void onInvisible() {
                super.onInvisible();

                if(marqueeView.isFlipping()){
                    marqueeView.stopFlipping();
                }
            }
        }).registerSelf();

        return view;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        // Needs at least two items, one for the thumbnail and one or more for the marquee; fewer
        // returns and leaves the earlier content.
        if(data == null || data.getItemList() == null || data.getItemList().size() <= 1){
            return;
        }

        // subList is a view of the item list, so the marquee sees items 1 to the end without a
        // copy.
        List<BaseModel> below = data.getItemList().subList(1, data.getItemList().size());
        marqueeView.setData(below);
        marqueeView.setOnItemClickListener(new UPMarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(RedirectInfo redirectInfo) {
                if(context != null && redirectInfo != null){
                    RedirectActivity.redirect(context, redirectInfo);
                }
            }
        });

        BaseModel base = data.getItemList().get(0);
        if(base instanceof RedirectInfo){
            RedirectInfo info = (RedirectInfo) base;
            if(!TextUtils.isEmpty(info.getImageUrl())){
                // Loads into a 60 dp square; an empty URL skips the load, but the tag is still
                // set.
                ImageLoader.loadImage(info.getImageUrl(), thumbnailImage, DensityUtils.dip2px(60.0F), DensityUtils.dip2px(60.0F));
            }
            thumbnailImage.setTag(info);
        }

    }
}
