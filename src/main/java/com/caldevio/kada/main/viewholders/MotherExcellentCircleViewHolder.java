/*
 * Shows five cover images whose taps open content screens or switch sections; the bound item data
 * is not used. createView gives the content view full width and attaches one shared
 * CoverClickListener to all five covers. That listener picks an action by the tapped view's id and
 * then records a user-habit tracking event. createView reads contentView and the cover fields, so
 * they must already be set when it runs.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.events.EventBusHelper;
import com.caldevio.kada.main.events.ItemState;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ActivityLauncher;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.talentplan.activity.TalentPlanContentActivity;

public class MotherExcellentCircleViewHolder extends DataViewHolder<BaseModelVO> {

    @BindView(R.id.cover_talent)
    ImageView talentCover;
    @BindView(R.id.cover_book)
    ImageView bookCover;
    @BindView(R.id.cover_story)
    ImageView storyCover;
    @BindView(R.id.cover_book_list)
    ImageView bookListCover;
    @BindView(R.id.cover_story_list)
    ImageView storyListCover;


    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_mother_execllent_circle;
    }

    @Override
    public View createView(ViewGroup parent) {
        // Full width with wrap height, so the row stretches across a LinearLayout parent and sizes
        // itself to its covers.
        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(contentViewParams);
        // One listener instance serves all five covers and keeps the parent's context for starting
        // screens.
        CoverClickListener coverClickListener = new CoverClickListener(parent.getContext());
        talentCover.setOnClickListener(coverClickListener);
        bookCover.setOnClickListener(coverClickListener);
        storyCover.setOnClickListener(coverClickListener);
        bookListCover.setOnClickListener(coverClickListener);
        storyListCover.setOnClickListener(coverClickListener);
        return contentView;
    }

    /**
     * Left empty because every cover's action is fixed in CoverClickListener, so binding a
     * different item changes nothing.
     */
    @Override
    public void bindData(int position, BaseModelVO data) {
    }

    /**
     * Static, so the listener holds only the Context and no reference to the holder.
     */
    private static class CoverClickListener extends KaDaApplication.AnimatedViewClickListener {

        private Context context;

        private CoverClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onAnimatedClick(View v) {
            // An id other than the five covers matches no case, so nothing opens and nothing is
            // tracked.
            switch (v.getId()) {
                case R.id.cover_talent:
                    ActivityLauncher.startActivity(context, TalentPlanContentActivity.class);
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "mom_home_boutique_youcai_btn_click", TrackingUtils.getTrackingParam()));
                    break;
                case R.id.cover_book:
                    // Unlike the other covers, the book and story covers start nothing themselves;
                    // they post an ItemState with false and an index, 1 here and 2 for story, to
                    // subscribers on the event bus.
                    EventBusHelper.post(new ItemState(false, 1));
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "mom_home_boutique_book_btn_click", TrackingUtils.getTrackingParam()));
                    break;
                case R.id.cover_story:
                    EventBusHelper.post(new ItemState(false, 2));
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "mom_home_boutique_story_btn_click", TrackingUtils.getTrackingParam()));
                    break;
                case R.id.cover_book_list:
                    // The two rank covers go through RedirectActivity with an app-scheme link that
                    // differs only in title and in the configType number appended at the end.
                    RedirectActivity.redirect(context, "kada://openexcellentsubject?module=config&path=getListConfig.json&title=绘本人气榜&configType=" + 10472);
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "mom_home_boutique_book_rank_btn_click", TrackingUtils.getTrackingParam()));
                    break;
                case R.id.cover_story_list:
                    RedirectActivity.redirect(context, "kada://openexcellentsubject?module=config&path=getListConfig.json&title=听书人气榜&configType=" + 10471);
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("", "mom_home_boutique_story_rank_btn_click", TrackingUtils.getTrackingParam()));
                    break;
            }
        }
    }
}
