/*
 * Shows a list item's entries in a grid of book collections. A tap opens the chosen collection in
 * a new fragment screen and records a usage statistic when the entry carries a source key.
 * createView wires one adapter and one click listener to the grid, and bindData reuses that
 * adapter to replace its contents. gridView must already be bound when createView runs, since it
 * is read before super.createView.
 */
package com.caldevio.kada.main.viewholders;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.BindView;

import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.common.ActivityNavigator;
import com.caldevio.kada.main.model.BookCollectionInfo;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.adapter.BookCollectionAdapter;
import com.caldevio.kada.main.ui.book.BaseCollectionFragment;
import com.caldevio.kada.main.ui.book.BookCollectionFragment;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.views.AnimatedItemClickListener;
import com.caldevio.kada.main.vo.BaseModelListVO;

public class Book2x2ViewHolder extends DataViewHolder<BaseModelListVO> {
    @BindView(R.id.gridView)
    GridView gridView;

    private BookCollectionAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_book_2x2;
    }

    @Override
    public View createView(ViewGroup parent) {
        adapter = new BookCollectionAdapter(gridView.getContext());
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AnimatedItemClickListener() {
            @Override
            public void onAnimatedItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onAnimatedItemClick(parent, view, position, id);
                // Positions past the adapter's count and items that are not BookCollectionInfo are
                // ignored, so a tap on such a cell does nothing beyond the superclass animation
                // call.
                if (position < adapter.getCount()) {
                    Object object = adapter.getItem(position);
                    if (object instanceof BookCollectionInfo) {
                        BookCollectionInfo model = (BookCollectionInfo) adapter.getItem(position);
                        if (model != null) {
                            ActivityNavigator.startFragmentInActivity(BookCollectionFragment.class, new BaseCollectionFragment.CollectionModel
                                    (model.getCollectId(), false), true);
                            if (!TextUtils.isEmpty(model.getSourceKey())) {
                                // The statistic is sent only when the key is non-empty and parse
                                // returns a result. A null result skips tracking without affecting
                                // the navigation already started.
                                RedirectInfo.SourceKeyStatInfo statInfo = RedirectInfo.SourceKeyStatInfo.parse(model.getSourceKey
                                        ());
                                if (statInfo != null) {
                                    UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit
                                            (statInfo.getHabitName(), statInfo.getHabitValue(), TrackingUtils.getTrackingId()));
                                }
                            }
                        }
                    }
                }
            }
        });
        return super.createView(parent);
    }

    @Override
    public void bindData(int position, BaseModelListVO model) {
        // A null or empty list leaves the grid showing the previous bind's items.
        if (model == null || model.getItemList() == null || model.getItemList().size() == 0) {
            return;
        }
        // The adapter created in createView is set again before its items are replaced, so
        // createView must run before bindData.
        gridView.setAdapter(adapter);
        adapter.replaceAll(model.getItemList());
    }

}
