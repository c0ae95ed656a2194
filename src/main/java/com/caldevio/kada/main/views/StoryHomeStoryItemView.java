/*
 * Binds one story or story collection into a list cell made of a cover view plus hot, new, free,
 * charge and count badges. update unwraps a StoryListItem to its payload for dealWithStoryData,
 * which fills the title, cover and badges by model type; null and other types leave the cell
 * untouched. Badge visibility follows Extflag checks on the model's extFlag. updateFlagView runs
 * before dealWithIconFlags, so the latter's margins for the new badge win. The last cover address
 * is kept as a view tag so that a rebind with the same cover skips reloading.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.StoryCollectionInfo;
import com.caldevio.kada.main.model.StoryInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;
import com.caldevio.kada.main.views.base.BaseDataFrameLayout;

public class StoryHomeStoryItemView extends BaseDataFrameLayout<BaseModel> {

    /**
     * These fields are package-private so that StoryHomeStoryItemView_ViewBinding can assign them.
     */
    @BindView(R.id.customStoryView)
    CustomStoryView customStoryView;
    @BindView(R.id.hotFlagView)
    ImageView hotFlagView;
    @BindView(R.id.newFlagView)
    ImageView newFlagView;
    @BindView(R.id.chargeFlagView)
    View chargeFlagView;
    @BindView(R.id.free_flag)
    ImageView freeFlag;
    @BindView(R.id.count)
    TextView countFlag;

    public StoryHomeStoryItemView(Context context) {
        super(context);
    }

    public StoryHomeStoryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void doInitView() {
        super.doInitView();

    }

    @Override
    public void update(BaseModel baseModel) {
        if (baseModel != null) {
            if (baseModel instanceof StoryListItem) {
                dealWithStoryData(((StoryListItem) baseModel).getData());
            } else {
                dealWithStoryData(baseModel);
            }
        }
    }

    /**
     * Both branches hide the collection background and the bottom shadow, so nothing from an
     * earlier bind of this cell stays visible.
     */
    private void dealWithStoryData(BaseModel baseModel) {
        if (baseModel instanceof StoryInfo) {
            StoryInfo mStoryInfo = (StoryInfo) baseModel;
            customStoryView.hideCollectionBg();
            customStoryView.hideBottomShadow();
            customStoryView.showStoryTitle(mStoryInfo.getName());
            customStoryView.setStoryTitleTextSize(12);
            updateFlagView(mStoryInfo.getExtFlag());
            dealWithIconFlags(mStoryInfo.getExtFlag(), hotFlagView, newFlagView, freeFlag, chargeFlagView);
            if (mStoryInfo.getStoryId() == 0) {
                customStoryView.cancelBorder();
                String localCoverRes = "res://" + KaDaApplication.getInstance().getPackageName() + "/" + R.drawable.default_img_square;
                customStoryView.showUrl(localCoverRes);
                customStoryView.setTag(R.id.book_list_item_image_url, localCoverRes);
            } else {
                showNetCoverUrl(mStoryInfo.getCoverNoLetter());
            }

        } else if (baseModel instanceof StoryCollectionInfo) {
            StoryCollectionInfo collectionInfo = (StoryCollectionInfo) baseModel;
            customStoryView.hideCollectionBg();
            customStoryView.hideBottomShadow();
            customStoryView.hideStoryTitle();
            updateFlagView(collectionInfo.getExtFlag());
            dealWithIconFlags(collectionInfo.getExtFlag(), hotFlagView, newFlagView, freeFlag, chargeFlagView);
            showNetCoverUrl(collectionInfo.getCoverUrl());
        }
    }

    /**
     * The border is reapplied on every call because the id-0 path cancels it, but the image loads
     * only when the address differs from the tag. A null tag, or a null address against a non-null
     * tag, counts as different and triggers a load.
     */
    private void showNetCoverUrl(String coverUrl) {

        customStoryView.setBorder(R.dimen.story_cover_border, AppUtils.getColor(R.color.story_cover_border_color));
        boolean hasShow = customStoryView.getTag(R.id.book_list_item_image_url) != null &&
                TextUtils.equals((String) customStoryView.getTag(R.id.book_list_item_image_url), coverUrl);
        if (!hasShow) {
            customStoryView.setTag(R.id.book_list_item_image_url, coverUrl);
            customStoryView.showUrl(coverUrl);
        }
    }

    /**
     * Hot wins over new: for an official or editor recommendation the hot badge shows and the new
     * badge keeps whatever updateFlagView set. Otherwise the new badge follows isNewStory with a 7
     * dp right margin and the hot badge is hidden. Limit-free likewise wins over charge, so at
     * most one of the free and charge badges is visible.
     */
    private void dealWithIconFlags(long extFlag, ImageView hotView, ImageView newView, ImageView freeView, View chargeView) {
        if (Extflag.isOfficialRecStory(extFlag) || Extflag.isEditorRecommendBook(extFlag)) {
            hotView.setVisibility(View.VISIBLE);
            hotView.setImageResource(R.drawable.icon_hot_flag);
        } else {
            if (Extflag.isNewStory(extFlag)) {
                newView.setVisibility(View.VISIBLE);
                newView.setImageResource(R.drawable.icon_story_new_flag);
                FrameLayout.LayoutParams layoutParams = (LayoutParams) newView.getLayoutParams();
                layoutParams.setMargins(0, 0, LocalDisplay.dp2px(7), 0);
                newView.setLayoutParams(layoutParams);
            } else {
                newView.setVisibility(GONE);
            }
            hotView.setVisibility(GONE);
        }
        boolean mLimitFree = Extflag.isLimitFreeStoryCollection(extFlag);
        boolean mCharge = Extflag.isChargeStoryCollection(extFlag);
        if (mLimitFree) {
            freeView.setVisibility(VISIBLE);
            chargeView.setVisibility(GONE);
        } else {
            freeView.setVisibility(GONE);
            if (mCharge) {
                chargeView.setVisibility(VISIBLE);
            } else {
                chargeView.setVisibility(GONE);
            }
        }
    }

    /**
     * Sets a 10 dp top and 4 dp right margin; for a non-hot story, dealWithIconFlags replaces
     * these with 0 top and 7 dp right.
     */
    private void updateFlagView(long flag) {
        if (Extflag.isNewStory(flag)) {
            newFlagView.setVisibility(VISIBLE);
            FrameLayout.LayoutParams layoutParams = (LayoutParams) newFlagView.getLayoutParams();
            layoutParams.setMargins(0, LocalDisplay.dp2px(10), LocalDisplay.dp2px(4), 0);
            newFlagView.setLayoutParams(layoutParams);
        } else {
            newFlagView.setVisibility(GONE);
        }
    }

    /**
     * A count of 0 or less hides the badge. A serialized collection uses the online count when it
     * is positive, else the current count. With a count of 20, an online count of 0 and a current
     * count of 8, the format string gets 8 and 20. An online count of 20 falls back to the plain
     * count with its suffix.
     */
    public void updateStoryCount(StoryCollectionInfo item) {
        if (item.getCount() > 0) {
            countFlag.setVisibility(VISIBLE);
            if (Extflag.isSerializeStoryCollection(item.getExtFlag())) {
                int freeCount = 0;
                if (item.getOnlineCount() > 0) {
                    freeCount = item.getOnlineCount();
                } else {
                    freeCount = item.getCurrentCount();
                }
                if (freeCount > 0 && freeCount < item.getCount()) {
                    countFlag.setText(KaDaApplication.getInstance()
                            .getResources()
                            .getString(R.string.excellent_story_collection_item_count, freeCount, item.getCount()));
                } else {
                    countFlag.setText(item.getCount() + "集");
                }
            } else {
                countFlag.setText(item.getCount() + "集");
            }
        } else {
            countFlag.setVisibility(GONE);
        }
    }


    @Override
    public int getLayoutId() {
        // The layout must hold every id that StoryHomeStoryItemView_ViewBinding looks up.
        return R.layout.layout_story_item;
    }

    public void setPlaceholderImage(int resId) {
        customStoryView.setPlaceHolder(resId);
    }

    public void setBorder(@DimenRes int borderWidth, @ColorInt int borderColor) {
        customStoryView.setBorder(borderWidth, borderColor);
    }

    public CustomStoryView getCustomStoryView() {
        return customStoryView;
    }

    /**
     * Each margin setter overwrites all four margins of one badge, and its cast needs the badge's
     * layout params to be FrameLayout params.
     */
    public void setChargeFlagMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) chargeFlagView.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        chargeFlagView.setLayoutParams(layoutParams);
    }

    public void setFreeFlagMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) freeFlag.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        freeFlag.setLayoutParams(layoutParams);
    }

    public void setNewFlagMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) newFlagView.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        newFlagView.setLayoutParams(layoutParams);
    }

    public void setHotFlagMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) hotFlagView.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        hotFlagView.setLayoutParams(layoutParams);
    }

    public void setCountFlagMargin(int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams layoutParams = (LayoutParams) countFlag.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.rightMargin = right;
        layoutParams.bottomMargin = bottom;
        countFlag.setLayoutParams(layoutParams);
    }
}
