/*
 * Renders one bookshelf row of up to three subscribed books, each with an optional delete badge,
 * and turns taps into events for the holder's event processor. createView works out the cover size
 * from the screen width. showData hides all three slots and then binds one slot per list entry
 * through showItem. The shared click listener reads back the model and edit flag that showItem
 * stored as view tags. The new-subscription animation starts while a slot is bound and is stopped
 * on recycle and destroy.
 */
package com.caldevio.kada.module.shelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookOtherCollectListModel;
import com.caldevio.kada.main.ui.book.BookItemView;
import com.caldevio.kada.main.ui.book.SubscribeBookItemView;
import com.caldevio.kada.main.utils.LocalSubscribeUtil;
import com.caldevio.kada.main.utils.TimeUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;

import java.util.List;

public class BookShelfListViewHolder extends BaseViewHolder<ShelfListItemVO> {

    /**
     * Event codes for mOnEventProcessor: the item code carries the tapped
     * BookOtherCollectListModel, and the delete code carries the model whose delete badge was
     * tapped.
     */
    public static final int TYPE_BOOK_ITEM_CLICKED = 500;
    public static final int TYPE_BOOK_DELETE_CLICKED = 501;

    @BindView(R.id.bottom_shelf)
    ImageView shelf;
    @BindView(R.id.container)
    LinearLayout container;
    @BindView(R.id.subscribeBookView1)
    SubscribeBookItemView subscribeBookView1;
    @BindView(R.id.subscribeBookView2)
    SubscribeBookItemView subscribeBookView2;
    @BindView(R.id.subscribeBookView3)
    SubscribeBookItemView subscribeBookView3;
    @BindView(R.id.iv_del_1)
    ImageView mIvDel1;
    @BindView(R.id.iv_del_2)
    ImageView mIvDel2;
    @BindView(R.id.iv_del_3)
    ImageView mIvDel3;
    /**
     * mWidth and mHeight are the cover size in pixels, computed once in createView and reused for
     * every slot bound afterwards.
     */
    Context context;
    int mWidth;
    int mHeight;

    /**
     * Shared by all three book views and all three delete badges. It tells them apart by view type
     * and takes the model from the R.id.container tag set in showItem, so a view that showItem
     * never bound produces no event.
     */
    private KaDaApplication.OnClickWithAnimListener listener = new KaDaApplication.OnClickWithAnimListener() {
        @Override
        public void OnClickWithAnim(View v) {
            if (mOnEventProcessor == null) {
                return;
            }
            Object objectTag = v.getTag(R.id.container);
            if (objectTag == null) {
                return;
            }
            if (v instanceof SubscribeBookItemView) {
                // On a book view the R.id.iv_del_1 tag holds the row's edit flag, so in edit mode
                // tapping the book itself does nothing.
                Object isEditTag = v.getTag(R.id.iv_del_1);
                if (isEditTag != null && (boolean)isEditTag) {
                    // do nothing
                    return;
                }
                // The click event is sent before the local new-subscription mark is cleared, so
                // the processor still sees the mark.
                mOnEventProcessor.process(TYPE_BOOK_ITEM_CLICKED, objectTag);
                long bookId = ((BookOtherCollectListModel) objectTag).getSourceId();
                if (LocalSubscribeUtil.containBookSubscribeId(bookId)) {
                    LocalSubscribeUtil.removeBookSubscribeId(bookId);
                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit("",
                            "book_home_bookshelf_new_subscribed_click", TimeUtil.currentTime()));
                }
            } else if (v instanceof ImageView) {
                mOnEventProcessor.process(TYPE_BOOK_DELETE_CLICKED, objectTag);
            }
        }
    };

    @Override
    public View createView(ViewGroup parent) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootView.setLayoutParams(layoutParams);
        context = parent.getContext();
        // Three covers share the screen width minus 54dp. With a 1080px screen and dp2px(54)
        // returning 162, mWidth = (1080 - 162) / 3 = 306.
        mWidth = (LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(54)) / 3;
        // Covers keep a 25:32 width-to-height ratio, so 306 * 32 / 25 = 391.68, which is truncated
        // to 391.
        mHeight = (int) (mWidth * 32f / 25);
        return rootView;
    }

    @Override
    public void showData(int index, final ShelfListItemVO shelfItemVO) {
        if (shelfItemVO == null){
            return;
        }
        List<BaseModel> dataList = shelfItemVO.getItemList();
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        shelf.setBackgroundResource(R.drawable.bg_book_shelf_charge);
        // All three slots are hidden first so that a row with fewer than three books shows no
        // books from an earlier bind. Entries past the third are never shown, and container must
        // have at least three children.
        container.getChildAt(0).setVisibility(View.INVISIBLE);
        container.getChildAt(1).setVisibility(View.INVISIBLE);
        container.getChildAt(2).setVisibility(View.INVISIBLE);
        if (dataList.size() > 0) {
            showItem(shelfItemVO, dataList, 0, subscribeBookView1, mIvDel1);
        }
        if (dataList.size() > 1) {
            showItem(shelfItemVO, dataList, 1, subscribeBookView2, mIvDel2);
        }
        if (dataList.size() > 2) {
            showItem(shelfItemVO, dataList, 2, subscribeBookView3, mIvDel3);
        }
    }

    /**
     * Makes slot index visible, but binds it only when the entry is a BookOtherCollectListModel.
     */
    private void showItem(ShelfListItemVO shelfListItemVO, List<BaseModel> dataList, int index, SubscribeBookItemView subscribeView, ImageView delView) {
        container.getChildAt(index).setVisibility(View.VISIBLE);
        BaseModel dataModel = dataList.get(index);
        if (dataModel instanceof BookOtherCollectListModel) {
            BookOtherCollectListModel bookOtherCollectListModel = (BookOtherCollectListModel) dataModel;
            BookCollectionInfo bookCollectionInfo = BookOtherCollectListModel.creatBookCollectionInfo(bookOtherCollectListModel);
            BookItemView bookItemView = subscribeView.getBookItemView();
            bookItemView.setViewSize(mWidth);
            bookItemView.update(bookCollectionInfo, true, mWidth, mHeight);
            subscribeView.setTag(R.id.container, dataModel);
            subscribeView.setTag(R.id.iv_del_1, shelfListItemVO.isEdit);
            // The new flag and animation appear only outside edit mode, and only while the collect
            // id is still in the local subscribe set.
            if(LocalSubscribeUtil.containBookSubscribeId(bookCollectionInfo.getCollectId()) && !shelfListItemVO.isEdit) {
                subscribeView.startSubscribedAnim();
                subscribeView.showFlagNew(View.VISIBLE);
            } else {
                subscribeView.stopSubscribedAnim();
                subscribeView.showFlagNew(View.GONE);
            }
            subscribeView.setOnClickListener(listener);

            // The delete badge needs both edit mode and unsubscribeFlag equal to 1; otherwise it
            // is set to GONE.
            if (shelfListItemVO.isEdit && bookOtherCollectListModel.unsubscribeFlag == 1) {
                delView.setTag(R.id.container, dataModel);
                delView.setOnClickListener(listener);
                delView.setVisibility(View.VISIBLE);
            } else {
                delView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRecycled() {
        super.onRecycled();
        // Stops animations started in showItem so that a reused holder does not keep animating;
        // onDestroy repeats the same checks.
        if (subscribeBookView1.getVisibility() == View.VISIBLE) {
            subscribeBookView1.stopSubscribedAnim();
        }
        if (subscribeBookView2.getVisibility() == View.VISIBLE) {
            subscribeBookView2.stopSubscribedAnim();
        }
        if (subscribeBookView3.getVisibility() == View.VISIBLE) {
            subscribeBookView3.stopSubscribedAnim();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscribeBookView1.getVisibility() == View.VISIBLE) {
            subscribeBookView1.stopSubscribedAnim();
        }
        if (subscribeBookView2.getVisibility() == View.VISIBLE) {
            subscribeBookView2.stopSubscribedAnim();
        }
        if (subscribeBookView3.getVisibility() == View.VISIBLE) {
            subscribeBookView3.stopSubscribedAnim();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_shelf_list_item_book;
    }
}
