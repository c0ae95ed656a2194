/*
 * updateView first clears every mark through hideAllForMore. It then branches on the model type
 * for the cover background, episode count and extFlag, whose bits decide which flags show. It
 * loads the cover only when the url differs from the one tagged on CustomStoryView, and it starts
 * or stops the pulsing badge. The badge animator is the only state kept between calls, and
 * stopSubscribedAnim resets it on a clear, on detach, and whenever the badge should not show.
 */
package com.caldevio.kada.main.views;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.utils.LocalSubscribeUtil;
import com.caldevio.kada.main.views.base.BaseFrameLayout;

/**
 * A subscribed story or story collection on the shelf: the cover with its charge, free,
 * recommend and new flags and the episode count, and a "new" badge that pulses while a
 * subscribed collection has stories not heard yet.
 */
public class SubscribeCustomStoryView extends BaseFrameLayout {

    /**
     * One pulse up to 1.2x and back takes 600 ms.
     */
    private static final long PULSE_DURATION = 600;

    @BindView(R.id.custom_story_view)
    CustomStoryView customStoryView;
    @BindView(R.id.subscribe_custom_story_view)
    FrameLayout subscribeCustomStoryView;
    @BindView(R.id.charge_flag)
    ImageView chargeFlag;
    @BindView(R.id.recommend_flag)
    ImageView recommendFlag;
    @BindView(R.id.new_flag)
    ImageView newFlag;
    @BindView(R.id.empty_view)
    FrameLayout emptyView;
    FrameLayout moreContainer;
    FrameLayout mainContainer;
    ImageView moreImage;
    @BindView(R.id.free_flag)
    ImageView freeFlag;
    TextView countFlag;
    ImageView flagNewForSubscribe;

    /**
     * Non-null only between a start and a stop; the running check on it keeps pulses from
     * stacking.
     */
    private ObjectAnimator subscribedAnimator;

    public SubscribeCustomStoryView(Context context) {
        super(context);
    }

    public SubscribeCustomStoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_subscribe_custom_story;
    }

    public CustomStoryView getCustomStoryView() {
        return customStoryView;
    }

    public FrameLayout getEmptyView() {
        return emptyView;
    }

    /**
     * Shows the story or collection of the item; playWidth and playHeight size the play-state
     * bars, showNewBadge whether the "new" badge may show (not while the shelf is edited).
     */
    public void updateView(StoryListItem item, int playWidth, int playHeight, boolean showNewBadge) {
        // Resetting first keeps a reused view from showing the previous item's marks and pulse; a
        // null item leaves everything hidden.
        hideAllForMore();
        if (item == null) {
            return;
        }
        BaseModel model = item.getModel();
        String coverUrl = item.getCoverUrl();
        // Stays 0 for a model that is neither kind, so its flags are decided from 0.
        long extFlag = 0;
        boolean hasNewStories = false;
        if (model instanceof StoryCollectionInfo) {
            StoryCollectionInfo collectionInfo = (StoryCollectionInfo) model;
            extFlag = collectionInfo.getExtFlag();
            customStoryView.setCoverBackground(R.drawable.bg_story_collect);
            showCount(collectionInfo.getCount());
            // Only a collection whose id is in the local subscribe record can get the badge; a
            // single story never does.
            hasNewStories = LocalSubscribeUtil.containStorySubscribeId(collectionInfo.getCollectId());
        } else if (model instanceof StoryInfo) {
            extFlag = ((StoryInfo) model).getExtFlag();
            // A single story shows no episode count, since the reset already hid it.
            customStoryView.hideBg();
        }
        boolean limitFree = Extflag.isLimitFreeStoryCollection(extFlag);
        freeFlag.setVisibility(limitFree ? VISIBLE : GONE);
        // When both bits are set, only the free flag shows, because charge requires not free.
        chargeFlag.setVisibility(!limitFree && Extflag.isChargeStoryCollection(extFlag) ? VISIBLE : GONE);
        recommendFlag.setVisibility(Extflag.isOfficialRecStory(extFlag) ? VISIBLE : GONE);
        newFlag.setVisibility(Extflag.isNewStory(extFlag) ? VISIBLE : GONE);

        // Without a cover url the empty view shows and no load starts.
        emptyView.setVisibility(TextUtils.isEmpty(coverUrl) ? VISIBLE : GONE);
        // The tag holds the last loaded url, so rebinding the same cover skips a reload and the
        // flicker it would cause.
        if (!TextUtils.isEmpty(coverUrl)
                && !TextUtils.equals((String) customStoryView.getTag(R.id.book_list_item_image_url), coverUrl)) {
            customStoryView.setTag(R.id.book_list_item_image_url, coverUrl);
            customStoryView.loadCover(coverUrl);
        }
        customStoryView.setMode(item.getMode(), playWidth, playHeight);

        // The pulse needs all three: a badge view, permission from the caller, and unheard
        // stories; any missing one stops and hides it.
        if (flagNewForSubscribe != null && showNewBadge && hasNewStories) {
            flagNewForSubscribe.setVisibility(VISIBLE);
            startSubscribedAnim();
        } else {
            stopSubscribedAnim();
        }
    }

    private void showCount(int count) {
        if (countFlag == null) {
            return;
        }
        if (count > 0) {
            // For example, a count of 12 shows "12集"; zero or a negative count hides the label.
            countFlag.setText(count + "集");
            countFlag.setVisibility(VISIBLE);
        } else {
            countFlag.setVisibility(GONE);
        }
    }

    /**
     * Takes every story mark off, for the "more" tile that shows a picture only.
     */
    public void hideAllForMore() {
        chargeFlag.setVisibility(GONE);
        recommendFlag.setVisibility(GONE);
        newFlag.setVisibility(GONE);
        freeFlag.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        if (countFlag != null) {
            countFlag.setVisibility(GONE);
        }
        stopSubscribedAnim();
    }

    public void startSubscribedAnim() {
        // A pulse already running is left alone, so repeated updateView calls do not restart it.
        if (flagNewForSubscribe == null || (subscribedAnimator != null && subscribedAnimator.isRunning())) {
            return;
        }
        subscribedAnimator = ObjectAnimator.ofPropertyValuesHolder(flagNewForSubscribe,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f));
        subscribedAnimator.setDuration(PULSE_DURATION);
        // Repeats without end, so it stops only through stopSubscribedAnim.
        subscribedAnimator.setRepeatCount(ValueAnimator.INFINITE);
        subscribedAnimator.start();
    }

    public void stopSubscribedAnim() {
        if (subscribedAnimator != null) {
            subscribedAnimator.cancel();
            subscribedAnimator = null;
        }
        if (flagNewForSubscribe != null) {
            // Cancelling can leave the badge mid-pulse, so the scale is reset to 1 for the next
            // start.
            flagNewForSubscribe.setScaleX(1f);
            flagNewForSubscribe.setScaleY(1f);
            flagNewForSubscribe.setVisibility(GONE);
        }
    }

    public void setEmptyViewMargin(int left, int top, int right, int bottom) {
        setMargins(emptyView, left, top, right, bottom);
    }

    public void setChargeFlagMargin(int left, int top, int right, int bottom) {
        setMargins(chargeFlag, left, top, right, bottom);
    }

    public void setFreeFlagMargin(int left, int top, int right, int bottom) {
        setMargins(freeFlag, left, top, right, bottom);
    }

    public void setRecommendFlagMargin(int left, int top, int right, int bottom) {
        setMargins(recommendFlag, left, top, right, bottom);
    }

    public void setCountFlagMargin(int left, int top, int right, int bottom) {
        if (countFlag != null) {
            setMargins(countFlag, left, top, right, bottom);
        }
    }

    private static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only margin-capable layout params change; any other kind is left as is. setLayoutParams
        // is called so the new margins take effect.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless pulse is stopped before the view leaves the window, so it does not keep
        // running on a detached view.
        stopSubscribedAnim();
        super.onDetachedFromWindow();
    }
}
