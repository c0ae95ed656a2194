/*
 * Shows one medal tile on the coin page. bindData picks the gained or ungained image, and the name
 * or the description, by whether the medal was received, then stores the medal as the cover's tag.
 * Tapping the cover reads that tag back, records a usage event and builds a medal dialog that is
 * handed to the dialog manager's queue. The context saved in createView is what showMedalDialog
 * uses, so createView must run before any click.
 */
package com.caldevio.kada.coin.viewholder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.android.services.ProxyRegistry;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.coin.model.CoinMedal;
import com.caldevio.kada.main.controller.DialogQueue;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.medal.Medal;
import com.caldevio.kada.medal.MedalDialog;

/**
 * 小勋章
 */
public class CoinMedalViewHolder extends DataViewHolder<BaseModelVO> {
    View itemView;
    ScaleDraweeView cover;
    TextView titleText;
    Context context ;
    /**
     * One listener serves every bind and finds its medal through the view tag, so it acts on
     * whichever medal was last bound to this cover.
     */
    KaDaApplication.AnimatedViewClickListener clickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View v) {
            CoinMedal medal = (CoinMedal)v.getTag();
            // The event's first value is "1" for a received medal and "0" otherwise.
            UserHabitService.getInstance().track(UserHabitService.newUserHabit(medal.isReceive() ? "1" : "0", "gold_coin_page_medal", TrackingUtils.currentTime()));
            showMedalDialog(medal);
        }
    };
    @Override
    public View createView(ViewGroup viewGroup) {
        context = viewGroup.getContext();
        itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_holder_coin_medal, viewGroup,false);
        cover = (ScaleDraweeView) itemView.findViewById(R.id.cover);
        titleText = itemView.findViewById(R.id.text);
        return itemView;
    }

    @Override
    public void bindData(int i, BaseModelVO data) {
        if(data.getModel() != null && data.getModel() instanceof CoinMedal) {
            CoinMedal medal = (CoinMedal)data.getModel();
            String url;
            if(medal.isReceive()){
                url = CdnUtils.withWebp(medal.getGainImg(),true);
                ImageLoader.loadImage(cover, url);
                titleText.setText(medal.getName());
            }else{
                url = CdnUtils.withWebp(medal.getUnGainImg(),true);
                ImageLoader.loadImage(cover, url);
                titleText.setText(medal.getDescription());
            }
            // The click listener depends on this tag, so it is reset on every bind so that a
            // recycled view opens the right medal.
            cover.setTag(medal);
            cover.setOnClickListener(clickListener);
        }
    }

    void showMedalDialog(CoinMedal medal){
        // No dialog is built for a null medal, for a context not yet set by createView, or for an
        // activity that is already finishing.
        if(medal == null || context == null ){
            return ;
        }else if(context instanceof Activity){
            if(((Activity) context).isFinishing()){
                return ;
            }
        }
        String url;
        if(medal.isReceive()){
            url = CdnUtils.withWebp(medal.getGainImg(),true) ;
        }else{
            url = CdnUtils.withWebp(medal.getUnGainImg(),true) ;
        }
        Medal model = new Medal(medal.getMedalId(), medal.getName(), medal.getMedalUrl(), medal.getMedalImgUrl(), medal.getDescription(), medal.getSoundUrl(), medal.getUngainSoundUrl(),
                medal.getGainImg(), medal.getUnGainImg(), medal.isReceive());
        // The dialog is passed to the "dialog_manager" proxy's queue instead of being shown here,
        // so that queue controls when it appears.
        MedalDialog dialog = new MedalDialog(context, model, medal.getMedalId(), url, medal.getName(), medal.isReceive(), medal.getDescription(), false);
        ((DialogQueue) ProxyRegistry.getDefault().getProxy("dialog_manager")).enqueue(dialog);
    }
}
