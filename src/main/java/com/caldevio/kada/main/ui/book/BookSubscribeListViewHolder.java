/*
 * Shows a shelf row of up to three book collections, each in one of the existing child views of
 * the container, and opens the matching collection screen when one is tapped. createView stores
 * the parent's context and works out a cover size. bindData fills the first children from the
 * model list, stores each collection on its child as a tag and sets the shared click listener on
 * it. That listener reads the tag back, logs a shelf-click habit and starts the collection
 * fragment.
 */
package com.caldevio.kada.main.ui.book;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.BookOtherCollectListModel;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.List;

public class BookSubscribeListViewHolder extends DataViewHolder<BaseModelListVO> {

    @BindView(R.id.bottom_shelf)
    ImageView shelf;

    /**
     * Taken from the parent in createView; the click listener needs it to check whether the
     * activity is finishing.
     */
    Context context;

    @BindView(R.id.container)
    LinearLayout container;

    int itemWidth;
    int itemHeight;

    @Override
    public View createView(ViewGroup parent) {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lp);

        context = parent.getContext();
        // Screen width minus 23 px on each side, split into three columns, with height kept at a
        // 25:32 ratio. For example, a 1080 px screen gives (1080 - 46) / 3 = 344 wide and 344 * 32
        // / 25 = 440.32, cut to 440 high.
        itemWidth = (DensityUtils.screenWidth - 23 * 2) / 3;
        //item的宽高比例
        itemHeight = (int) (itemWidth * 32.0f / 25.0f);
        return contentView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_book_subscribe_list;
    }

    @Override
    public void bindData(int position, BaseModelListVO baseModelListVO) {
        if (baseModelListVO == null) {
            return;
        }
        List<BaseModel> models = baseModelListVO.getItemList();
        if (models == null || models.isEmpty()) {
            return;
        }
        // The shelf background is set only when there is at least one model to show.
        shelf.setBackgroundResource(R.drawable.bg_book_shelf_charge);
        int size = models.size();
        BookItemView bookItemView;
        for (int i = 0; i < size; i++) {
            // Assumes the container's children are BookItemView instances in the same order as the
            // models, so model i goes to child i.
            bookItemView = (BookItemView) container.getChildAt(i);
            BaseModel model = models.get(i);
            // A model of any other type leaves its child as the last binding left it.
            if (model instanceof BookOtherCollectListModel) {
                BookCollectionInfo bookCollectionInfo = BookOtherCollectListModel.toBookCollectionInfo((BookOtherCollectListModel) model);
                bookItemView.bindCollectionInfo(bookCollectionInfo, true, bookItemView.mItemWidth, bookItemView.mItemHeight);

                bookItemView.bookCover.setVisibility(View.VISIBLE);

                // The container id is used as the tag key for the collection, which the click
                // listener reads back; the row's view type is stored under the shelf id.
                bookItemView.setTag(R.id.container, bookCollectionInfo);
                bookItemView.setTag(R.id.bottom_shelf,baseModelListVO.getViewType());

                bookItemView.setOnClickListener(this.clickListener);
            }
        }
        // One model shows only the first slot and two models show the first two. INVISIBLE rather
        // than GONE keeps the empty slots' space, so the shown books stay in their columns.
        if (models.size() == 1) {
            container.getChildAt(0).setVisibility(View.VISIBLE);
            container.getChildAt(1).setVisibility(View.INVISIBLE);
            container.getChildAt(2).setVisibility(View.INVISIBLE);
        } else if (models.size() == 2) {
            container.getChildAt(1).setVisibility(View.VISIBLE);
            container.getChildAt(2).setVisibility(View.INVISIBLE);
            container.getChildAt(0).setVisibility(View.VISIBLE);
        } else {
            container.getChildAt(1).setVisibility(View.VISIBLE);
            container.getChildAt(2).setVisibility(View.VISIBLE);
            container.getChildAt(0).setVisibility(View.VISIBLE);
        }
    }

    /**
     * One listener instance is shared by every child; it tells them apart only by the tag each
     * child carries.
     */
    KaDaApplication.AnimatedViewClickListener clickListener = new KaDaApplication.AnimatedViewClickListener() {
        @Override
        public void onAnimatedClick(View view) {
            if (context == null) {
                return;
            }
            // Skips the click when the hosting activity is already closing.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }

            BookCollectionInfo bookCollectionInfo = (BookCollectionInfo) view.getTag(R.id.container);
            if (bookCollectionInfo != null) {
                // The collection's index is added to the action name, so index 2 logs
                // "child_book_home_bookshelf_click_2".
                String action = "child_book_home_bookshelf_click_" + bookCollectionInfo.getIndex();
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(bookCollectionInfo.getCollectId() + "", action, TrackingUtils.getTrackingParams()));
                ActivityNavigator.startFragmentInActivity(BookCollectionFragment.class, new BaseCollectionFragment.CollectionModel(bookCollectionInfo.getCollectId(), true), true);
            }
        }
    };

}
