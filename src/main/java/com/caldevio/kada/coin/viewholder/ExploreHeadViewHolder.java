/*
 * Header of the explore page. It shows up to four medal images from a BaseModelListVO, the user's
 * coin total from the coin service, and a more button whose tap reports a usage event and then
 * calls ActivityUtil.nextMedalActivity. Medal taps go through one shared listener that reads each
 * image's index and medal from view tags, reports a usage event, then forwards the medal to the
 * event processor under code 201. createView uses rootView and the bound views without inflating
 * them, so they must already be set when it runs.
 */
package com.caldevio.kada.coin.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.android.common.ServiceProxyFactory;
import com.caldevio.core.service.CoinService;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.ActivityUtil;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.module.medal.MedalDetailVO;

public class ExploreHeadViewHolder extends BaseViewHolder<BaseModelListVO> {

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_explore_head;
    }

    @BindView(R.id.cover1)
    ScaleDraweeView cover1;
    @BindView(R.id.cover2)
    ScaleDraweeView cover2;
    @BindView(R.id.cover3)
    ScaleDraweeView cover3;
    @BindView(R.id.tv_coin)
    TextView coin;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.more)
    ImageView more;

    private Context context;


    @Override
    public View createView(final ViewGroup parent) {
        context = parent.getContext();
        // Forces the header to the full screen width in pixels, with its height wrapping the
        // content.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(LocalDisplay.screenWidthPixels(), ViewGroup.LayoutParams.WRAP_CONTENT));
        more.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
            @Override
            public void OnClickWithAnim(View v) {

                // The usage report is sent before the context check, so it is recorded even when
                // nothing is opened.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "kada_coin_medal_more_click", TimeUtil.currentTime()));//用户习惯点击上报

                if (context == null) {
                    return;
                }
                ActivityUtil.nextMedalActivity(context,7,true);
            }
        });

        return rootView;
    }


    @Override
    public void showData(int position, BaseModelListVO data) {

        if (data == null) return;
        if (data.getItemList() == null) return;
        if (data.getItemList().size() <= 0) return;

        // Item i goes to the container's child at the same index, which must be a ScaleDraweeView.
        // Null or non-medal items are skipped, and their child keeps any earlier image and tags.
        for (int i = 0; i < 4 && i < data.getItemList().size(); i++) {
            if (data.getItemList().get(i) == null) continue;
            if (!(data.getItemList().get(i) instanceof MedalDetailVO)) continue;

            MedalDetailVO medalDetailVO = (MedalDetailVO) data.getItemList().get(i);

            ScaleDraweeView scaleDraweeView = (ScaleDraweeView) container.getChildAt(i);

            // isGain equal to 1 picks the gained image; any other value picks the not-gained one.
            FrescoUtils.showImg(scaleDraweeView, CdnUtils.getImgCdnUrl(medalDetailVO.isGain == 1 ? medalDetailVO.gainImg : medalDetailVO.unGainImg, true));

            // The tags carry the index and the medal to the shared listener, which needs both.
            scaleDraweeView.setTag(R.id.tag_coin_medal_index, i);

            scaleDraweeView.setTag(R.id.tag_coin_medal_data, medalDetailVO);

            scaleDraweeView.setOnClickListener(listener);

        }

        // When the coin service has no amount info, the total shows 0.
        if (((CoinService) (ServiceProxyFactory.getProxy().getService("coin_service"))).getCoinAmountInfo() != null) {

            coin.setText(String.valueOf(((CoinService) (ServiceProxyFactory.getProxy().getService("coin_service"))).getCoinAmountInfo().getCoin()));
        } else {
            coin.setText("0");
        }

    }


    KaDaApplication.OnClickWithAnimListener listener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {

            // If either tag is missing, the listener does nothing, not even the usage report.
            if (v.getTag(R.id.tag_coin_medal_index) == null || v.getTag(R.id.tag_coin_medal_data) == null) return;

            int index = (Integer) v.getTag(R.id.tag_coin_medal_index);


            // Index 2, for example, reports kada_coin_medal_click_2.
            UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "kada_coin_medal_click_" + (index), TimeUtil.currentTime()));//用户习惯点击上报


            MedalDetailVO medalDetailVO = (MedalDetailVO) v.getTag(R.id.tag_coin_medal_data);
            if(mOnEventProcessor==null){
                return;
            }
            mOnEventProcessor.process(TYPE_EXPLORE_COIN_MEDAL_CLICKED, medalDetailVO);


        }
    };
    /**
     * This code differs from the 1001 that ExpandTaskViewHolder sends for task taps.
     */
    public static final int TYPE_EXPLORE_COIN_MEDAL_CLICKED = 201;//勋章的点击

}
