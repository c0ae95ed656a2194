/*
 * Shows a row of up to three story covers for a shelf list. Each cover is sized to a third of the
 * content width, and each cover and delete button is tagged with its model. Every tap goes through
 * one shared listener, which reports it to mOnEventProcessor as one of two event codes. showData
 * relies on mCoverSize and the margins computed in createView, so createView has to run first.
 * onRecycled and onDestroy stop the subscribe animation on whichever covers are visible.
 */
package com.caldevio.kada.module.shelf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.model.StoryListItem;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.views.CustomStoryView;
import com.caldevio.kada.main.views.SubscribeCustomStoryView;

import java.util.List;

public class StoryShelfListViewHolder extends BaseViewHolder<ShelfListItemVO> {
    /**
     * Event codes passed to mOnEventProcessor.process with the tapped view's model as data: 501
     * for a tap on a cover and 502 for a tap on its delete button.
     */
    public static final int TYPE_STORY_ITEM_CLICKED = 501;
    public static final int TYPE_STORY_DELETE_CLICKED = 502;

    @BindView(R.id.main_container)
    LinearLayout mainContainer;
    @BindView(R.id.subscribeCustomView1)
    SubscribeCustomStoryView subscribeCustomView1;
    @BindView(R.id.subscribeCustomView2)
    SubscribeCustomStoryView subscribeCustomView2;
    @BindView(R.id.subscribeCustomView3)
    SubscribeCustomStoryView subscribeCustomView3;



    /**
     * Side in pixels of a square cover, a third of the content width. It and the three margins
     * below are set in createView and read on every showData.
     */
    private int mCoverSize;
    private int mBottomMargin;
    private int mTopMargin;
    private int mRightMargin;

    /**
     * Shared by every cover and delete button. It tells the two apart by view type and reads the
     * model and the edit state from view tags set in showData.
     */
    private KaDaApplication.OnClickWithAnimListener listener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            //先判断是否有新标识
            ImageView newFlag = (ImageView)v.findViewById(R.id.new_flag);
            // The new flag is hidden before the data check, so it disappears even when the tapped
            // view carries no model.
            if(null != newFlag && newFlag.getVisibility() == View.VISIBLE){
                newFlag.setVisibility(View.GONE);
            }
            Object data = v.getTag(R.id.view_holder_item);
            // A view whose model tag was never set or was cleared produces no event.
            if (data == null) {
                return;
            } else {
                if (mOnEventProcessor != null) {
                    // A cover tap fires TYPE_STORY_ITEM_CLICKED only when the view is not in edit
                    // mode. A delete tap always fires TYPE_STORY_DELETE_CLICKED.
                    if (v instanceof SubscribeCustomStoryView) {
                        //编辑状态不响应点击
                        Boolean isEdit = (Boolean)v.getTag(R.id.iv_del_1);
                        // A missing edit tag counts as not editing. RedirectInfo covers have this
                        // tag cleared, so they stay clickable.
                        if(null == isEdit || !isEdit){
                            mOnEventProcessor.process(TYPE_STORY_ITEM_CLICKED, data);
                        }
                    } else if (v instanceof ImageView) {
                        mOnEventProcessor.process(TYPE_STORY_DELETE_CLICKED, data);
                    }
                }
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_shelf_list_item_story;
    }

    @Override
    public View createView(ViewGroup parent) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(params);
        // The screen width minus 16dp padding and 5dp spacing on each side, split into three
        // covers. For example, with dp2px(16)=48 and dp2px(5)=15, a 1080px screen gives
        // 1080-96-30=954, so mCoverSize is 318.
        int contentWidth = LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(16) * 2 - LocalDisplay.dp2px(5) * 2;
        mCoverSize = contentWidth / 3;
        mBottomMargin = LocalDisplay.dp2px(2);
        mTopMargin = LocalDisplay.dp2px(10);
        mRightMargin = LocalDisplay.dp2px(5);
        return rootView;
    }



    @Override
    public void showData(int position, ShelfListItemVO data) {

        if (null == data) {
            return;
        }

        List<BaseModel> itemList = data.getItemList();
        if(null == itemList || itemList.isEmpty()){
            return;
        }
        int itemCount = itemList.size();
        // mainContainer has three slots, so any items beyond the third are not shown.
        if(itemCount > 3){
            itemCount = 3;
        }
        for(int i = 0; i < itemCount; i++){
            // Each child of mainContainer must be a FrameLayout holding the cover at index 0 and
            // the delete button at index 1; these casts depend on that layout.
            FrameLayout container = (FrameLayout)mainContainer.getChildAt(i);
            container.setVisibility(View.VISIBLE);
            SubscribeCustomStoryView subscribeCustomView = (SubscribeCustomStoryView)container.getChildAt(0);
            ImageView delete = (ImageView)container.getChildAt(1);
            // Holders are reused, so the delete button is reset to hidden on every bind. It is
            // shown again below only when needed.
            delete.setVisibility(View.GONE);

            subscribeCustomView.getLayoutParams().width = mCoverSize;
            // The cover view is the square cover plus the top and bottom margins. With
            // dp2px(10)=30 and dp2px(2)=6 that gives 318+30+6=354.
            subscribeCustomView.getLayoutParams().height = mCoverSize + mBottomMargin + mTopMargin;
            CustomStoryView customStoryView = subscribeCustomView.getCustomStoryView();
            customStoryView.getLayoutParams().width = mCoverSize;
            customStoryView.getLayoutParams().height = mCoverSize + mBottomMargin + mTopMargin;
            customStoryView.getCoverLayoutParams().width = mCoverSize;
            customStoryView.getCoverLayoutParams().height = mCoverSize;
            customStoryView.setCoverMargin(0, mTopMargin, 0, mBottomMargin);

            customStoryView.setBottomShadow(R.drawable.bg_shape_story_shelf_item_bottom_shadow);
            customStoryView.showBottomShadow();

            // The empty view is the cover inset by 6dp on every side, hence 12dp smaller in each
            // dimension and shifted by the same margins as the cover.
            subscribeCustomView.getEmptyView().getLayoutParams().width = mCoverSize - LocalDisplay.dp2px(12);
            subscribeCustomView.getEmptyView().getLayoutParams().height = mCoverSize - LocalDisplay.dp2px(12);
            subscribeCustomView.setEmptyViewMargin(LocalDisplay.dp2px(6), LocalDisplay.dp2px(6) + mTopMargin, LocalDisplay.dp2px(6), LocalDisplay.dp2px(6) + mBottomMargin);
            subscribeCustomView.setChargeFlagMargin(0, 0, LocalDisplay.dp2px(1.9f), mBottomMargin + LocalDisplay.dp2px(2.0f));
            subscribeCustomView.setFreeFlagMargin(0, 0, LocalDisplay.dp2px(1.9f), mBottomMargin + LocalDisplay.dp2px(2.0f));
            subscribeCustomView.setRecommendFlagMargin(0, 0, LocalDisplay.dp2px(1.9f), mBottomMargin + LocalDisplay.dp2px(2.0f));
            subscribeCustomView.setCountFlagMargin(LocalDisplay.dp2px(1.9f), 0, 0, mBottomMargin + LocalDisplay.dp2px(2.0f));

            BaseModel model = itemList.get(i);
            if(model instanceof StoryListItem){
                StoryListItem item = (StoryListItem)model;
                // The last argument is the inverse of edit mode, and both size arguments are half
                // the cover side.
                subscribeCustomView.updateView(item, mCoverSize / 2, mCoverSize / 2, !data.isEdit);
                subscribeCustomView.setTag(R.id.view_holder_item, model);
                // Storing the edit state on the cover lets the listener ignore cover taps while
                // the shelf is being edited.
                subscribeCustomView.setTag(R.id.iv_del_1, Boolean.valueOf(data.isEdit));
                delete.setTag(R.id.view_holder_item, model);
                subscribeCustomView.setOnClickListener(listener);
                delete.setOnClickListener(listener);

                //编辑情况下显示删除
                if(data.isEdit && item.unsubscribeFlag == 1){
                    delete.setVisibility(View.VISIBLE);
                }

            }else if(model instanceof RedirectInfo){
                RedirectInfo item = (RedirectInfo)model;
                // A RedirectInfo tile shows only its image. hideAllForMore drops the story
                // decorations, the edit tag of a reused cover is cleared, and no delete tag is set.
                customStoryView.hideBg();
                customStoryView.showUrl(item.getImageUrl());
                subscribeCustomView.setTag(R.id.view_holder_item, model);
                subscribeCustomView.setTag(R.id.iv_del_1, null);
                subscribeCustomView.setOnClickListener(listener);
                subscribeCustomView.hideAllForMore();
            }
        }

        //当前iten包含个数不足3个时，把剩下的View隐藏掉
        for(int i = itemCount; i <3; i++){
            FrameLayout container = (FrameLayout)mainContainer.getChildAt(i);
            // INVISIBLE rather than GONE keeps the empty slots' space, so the remaining covers
            // keep their positions in the row.
            container.setVisibility(View.INVISIBLE);
            container.setTag(R.id.view_holder_item, null);
        }
    }


    @Override
    public void onRecycled() {
        super.onRecycled();
        // Only visible covers have their subscribe animation stopped.
        if (subscribeCustomView1.getVisibility() == View.VISIBLE) {
            subscribeCustomView1.stopSubscribedAnim();
        }
        if (subscribeCustomView2.getVisibility() == View.VISIBLE) {
            subscribeCustomView2.stopSubscribedAnim();
        }
        if (subscribeCustomView3.getVisibility() == View.VISIBLE) {
            subscribeCustomView3.stopSubscribedAnim();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same cleanup as onRecycled, run when the holder is destroyed.
        if (subscribeCustomView1.getVisibility() == View.VISIBLE) {
            subscribeCustomView1.stopSubscribedAnim();
        }
        if (subscribeCustomView2.getVisibility() == View.VISIBLE) {
            subscribeCustomView2.stopSubscribedAnim();
        }
        if (subscribeCustomView3.getVisibility() == View.VISIBLE) {
            subscribeCustomView3.stopSubscribedAnim();
        }
    }

}
