/*
 * Renders one paid story collection cell. createView inflates the layout once and caches its child
 * views in fields; bindData, which must run after it, fills those views from a StoryCollectionInfo
 * model. That model drives the price, the subscribed badge, the subscriber count, the cover, and
 * the new and serialized markers. bindData also stores the model as a tag on the container, and
 * the shared click listener reads it back to log a tracking event and open the collection's
 * fragment.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.store.math.DecimalUtils;

/**
 * Description  付费故事合集中的cell
 */
public class StoryCollectionPayHolder extends DataViewHolder<BaseModelVO> {
    private View rootView;
    private TextView nameView;
    private TextView descView;
    private SimpleDraweeView coverView;
    private TextView subscribeCountView;
    private TextView priceView;
    private ImageView newIcon;
    private ImageView serializeIcon;
    private TextView statusView;
    private TextView updateTimeView;
    /**
     * Taken from the parent in createView and used later in bindData to resolve color resources.
     */
    private Context context;
    private View containerView;
    @Override
    public View createView(ViewGroup parent) {
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_collection_pay_list, parent, false);
        context = parent.getContext();
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        descView = (TextView) rootView.findViewById(R.id.tv_des);
        coverView = (SimpleDraweeView) rootView.findViewById(R.id.cover);
        subscribeCountView = (TextView) rootView.findViewById(R.id.tv_subscribe_count);
        priceView = (TextView) rootView.findViewById(R.id.tv_price);
        newIcon = (ImageView) rootView.findViewById(R.id.iv_new);
        serializeIcon = (ImageView) rootView.findViewById(R.id.iv_serialize);
        updateTimeView = (TextView) rootView.findViewById(R.id.tv_update_time);
        containerView = rootView.findViewById(R.id.ll_collection_container);
        statusView = (TextView) rootView.findViewById(R.id.status); // 已订阅那个标志
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        BaseModel baseModel = data.getModel();
        // Rows whose model is missing or of another type are skipped entirely, so their views keep
        // whatever a previous bind put in them.
        if (baseModel == null || !(baseModel instanceof StoryCollectionInfo)) {
            return;
        }
        StoryCollectionInfo storyCollectionInfo = (StoryCollectionInfo) baseModel;
        nameView.setText(storyCollectionInfo.getTitle());
        descView.setText(storyCollectionInfo.getDescription());
        // The stored price is divided by 100 and shown with the 元 suffix. For example, 1990
        // becomes 19.9 and the string "19.9", while 2000 becomes 20.0, whose text "20.0" then goes
        // through stripTrailingZeros.
        double price = storyCollectionInfo.getPrice() / 100.0;
        String priceText = "" + price;
        priceText = DecimalUtils.stripTrailingZeros(priceText);
        priceView.setText(priceText + "元");

        // Status 1 shows the 已订阅 badge. Any other status hides it with INVISIBLE, which keeps its
        // space in the layout so neighbouring views do not shift.
        if(storyCollectionInfo.getStatus() == 1){
            statusView.setVisibility(View.VISIBLE);
            statusView.setText("已订阅");
            statusView.setTextColor(context.getResources().getColor(R.color.text_story_collection_price));
        }else{
            statusView.setVisibility(View.INVISIBLE);
            statusView.setTextColor(context.getResources().getColor(R.color.text_story_orderlist_tab));
        }
        subscribeCountView.setText(StringUtils.formatCount(storyCollectionInfo.getSubscribeCount()) + "人订阅");
        updateTimeView.setText(storyCollectionInfo.getUpdateTime());
        String coverUrl = CdnUtils.withSizeOrWebp(storyCollectionInfo.getCoverUrl(), CdnUtils.IMG_SIZE.SIZE_700x435, true);
        ImageLoader.load(coverView, coverUrl);

        // 新品标志位
        if ((storyCollectionInfo.getFlags() & 4L) == 4L) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }

        // 连载标志位
        if ((storyCollectionInfo.getFlags() & 0x10L) == 16L) {

            // The update time follows the serialized icon: both appear only when bit 0x10 (16) is
            // set, and both are removed with GONE otherwise.
            serializeIcon.setVisibility(View.VISIBLE);
            updateTimeView.setVisibility(View.VISIBLE);
        } else {
            serializeIcon.setVisibility(View.GONE);
            updateTimeView.setVisibility(View.GONE);
        }
        // The click handler reads this tag to find the tapped collection, so it must be set before
        // any click arrives.
        containerView.setTag(R.id.container,storyCollectionInfo);
        containerView.setOnClickListener(itemClickListener);
    }
    KaDaApplication.AnimatedViewClickListener itemClickListener = new KaDaApplication.AnimatedViewClickListener() {

        @Override
        public void onAnimatedClick(View v) {
            // Logs a click whose key is the collection id and its index joined by a comma (id 12
            // with index 3 gives "12,3"), then opens StoryCollectionFragment with that id.
            StoryCollectionInfo storyCollectionInfo = (StoryCollectionInfo) v.getTag(R.id.container);
            UserHabitService.getInstance().trackHabit(
                    UserHabitService.newUserHabit(storyCollectionInfo.getId() + "," + storyCollectionInfo.getIndex(), "story_premium_list_click", TrackingUtils.getCommonParams()));
            ActivityNavigator.startFragmentFromBaseInActivity(StoryCollectionFragment.class, storyCollectionInfo.getId(), true);
        }
    };

}
