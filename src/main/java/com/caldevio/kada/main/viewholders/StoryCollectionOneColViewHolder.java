package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.ui.story.StoryCollectionFragment;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.vo.BaseModelListVO;

/**
 * One story collection as a wide card: its banner picture, name, recommendation and flags (new,
 * serialized, limited free or paid, number of stories). A tap opens the collection.
 */
public class StoryCollectionOneColViewHolder extends BaseViewHolder<BaseModelListVO> {

    LinearLayout singleLinearLayout;
    SimpleDraweeView simpleDraweeView;
    TextView titleTextView;
    TextView descTextView;
    TextView newFlagTextView;
    View payFlagView;
    TextView count;
    ImageView freeFlag;
    ImageView serialize;

    private Context context;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_story_collection_one_col;
    }

    @Override
    public View createView(@NonNull ViewGroup parent) {
        context = parent.getContext();
        LocalDisplay.init(context);
        int margin = LocalDisplay.dp2px(20);
        // The same cover shape as the single book collection card.
        simpleDraweeView.getLayoutParams().height = (int) ((LocalDisplay.screenWidthPixels() - margin * 2) * 0.5733333f);
        singleLinearLayout.setOnClickListener(clickListener);
        return super.createView(parent);
    }

    private KaDaApplication.OnClickWithAnimListener clickListener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            StoryCollectionInfo info = (StoryCollectionInfo) v.getTag();
            if (info == null) {
                return;
            }
            ActivityNavigator.startFragmentFromBaseInActivity(StoryCollectionFragment.class, info.getCollectId(), true);
            if (!TextUtils.isEmpty(info.getSourceKey())) {
                RedirectInfo.SourceKeyStatInfo stat = RedirectInfo.SourceKeyStatInfo.parse(info.getSourceKey());
                if (stat != null) {
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(stat.getContent(), stat.getName(), TimeUtil.currentTime()));
                }
            }
        }
    };

    @Override
    public void showData(int position, BaseModelListVO data) {
        if (data == null || data.getItemList().size() <= 0 || !(data.getItemList().get(0) instanceof StoryCollectionInfo)) {
            return;
        }
        StoryCollectionInfo info = (StoryCollectionInfo) data.getItemList().get(0);
        FrescoUtils.showImg(simpleDraweeView, TextUtils.isEmpty(info.getWideCoverUrl()) ? info.getCoverUrl() : info.getWideCoverUrl());
        titleTextView.setText(info.getName());
        descTextView.setText(info.getRecommend());
        long extFlag = info.getExtFlag();
        newFlagTextView.setVisibility(Extflag.isNewStory(extFlag) ? View.VISIBLE : View.GONE);
        serialize.setVisibility(Extflag.isSerializeStoryCollection(extFlag) ? View.VISIBLE : View.GONE);
        // Limited free wins over the paid flag.
        if (Extflag.isLimitFreeStoryCollection(extFlag)) {
            freeFlag.setVisibility(View.VISIBLE);
            payFlagView.setVisibility(View.GONE);
        } else {
            freeFlag.setVisibility(View.GONE);
            payFlagView.setVisibility(Extflag.isChargeStoryCollection(extFlag) ? View.VISIBLE : View.GONE);
        }
        if (info.getCount() > 0) {
            count.setVisibility(View.VISIBLE);
            count.setText(info.getCount() + "个");
        } else {
            count.setVisibility(View.GONE);
        }
        singleLinearLayout.setTag(info);
    }
}
