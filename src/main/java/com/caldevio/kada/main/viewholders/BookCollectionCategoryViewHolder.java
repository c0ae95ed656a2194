/*
 * Shows one collection category as a heading over a three-column grid of sub-categories.
 * createView builds the adapter and wires the grid once; bindData takes the category model, sets
 * the heading to its type, swaps in its sub-category list and resizes the grid. fitGridHeight is
 * public and static so other holders with a grid in a list row share the same height calculation.
 * A tap records a click event through UserHabitService and then redirects through the
 * sub-category's uri.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BookCollectionCategoryInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.vo.BaseModelVO;
import com.caldevio.kada.module.launch.RedirectHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One kind of book collection category: its name over a grid of its categories (icon and title).
 * A tap records the click and follows the category's link.
 */
public class BookCollectionCategoryViewHolder extends DataViewHolder<BaseModelVO> {
    /**
     * Shared by setNumColumns and fitGridHeight so the row count used for the height matches the
     * grid.
     */
    private static final int COLUMNS = 3;

    TextView tvCate;
    GridView gvCate;

    private Context context;
    private CategoryAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_book_collection_category;
    }

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        adapter = new CategoryAdapter(context);
        gvCate.setNumColumns(COLUMNS);
        gvCate.setAdapter(adapter);
        gvCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards getItem against a position past the adapter's data.
                if (position >= adapter.getCount()) {
                    return;
                }
                BookCollectionCategoryInfo.SubCategoryInfo item = adapter.getItem(position);
                // The event carries the sub-category title and the current tracking info, and is
                // recorded before the redirect runs.
                UserHabitService.getInstance().trackHabit(UserHabitService.newUserHabit(item.getTitle(), "book_category_click", TrackingUtils.getTrackingInfo()));
                RedirectHelper.redirect(item.getRedirectUri());
            }
        });
        return contentView;
    }

    @Override
    public void bindData(int position, BaseModelVO data) {
        // A null item or a model of any other type leaves the previous content on screen.
        if (data == null || !(data.getModel() instanceof BookCollectionCategoryInfo)) {
            return;
        }
        BookCollectionCategoryInfo info = (BookCollectionCategoryInfo) data.getModel();
        tvCate.setText(info.getType());
        List<BookCollectionCategoryInfo.SubCategoryInfo> items = info.getData();
        // A null sub-category list becomes an empty one, so the grid is cleared instead of keeping
        // the old cells.
        adapter.replaceAll(items != null ? items : new ArrayList<BookCollectionCategoryInfo.SubCategoryInfo>());
        // Runs after replaceAll so the count and the first cell reflect the new data.
        fitGridHeight(gvCate, COLUMNS);
    }

    /**
     * A grid inside a list row gets no height of its own; this sets it to all its rows.
     */
    public static void fitGridHeight(GridView grid, int columns) {
        ListAdapter gridAdapter = grid.getAdapter();
        int count = gridAdapter.getCount();
        // With no cells the height is forced to zero so the empty grid takes no space in the row.
        if (count == 0) {
            grid.getLayoutParams().height = 0;
            grid.requestLayout();
            return;
        }
        // Only the first cell is measured, so every cell is taken to have that cell's height.
        View cell = gridAdapter.getView(0, null, grid);
        // Width is capped at one column's share of the screen and height is unbounded, so the cell
        // reports its natural height.
        cell.measure(View.MeasureSpec.makeMeasureSpec(ScreenUtils.getScreenWidth() / columns, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Rounds up, for example 7 cells in 3 columns gives (7 + 2) / 3 = 3 rows.
        int rows = (count + columns - 1) / columns;
        // With 3 rows the height is 3 cell heights, plus 2 vertical spacings between rows, plus
        // the grid's top and bottom padding.
        grid.getLayoutParams().height = rows * cell.getMeasuredHeight() + (rows - 1) * grid.getVerticalSpacing()
                + grid.getPaddingTop() + grid.getPaddingBottom();
        grid.requestLayout();
    }

    class CategoryAdapter extends com.joanzapata.android.QuickAdapter<BookCollectionCategoryInfo.SubCategoryInfo> {
        CategoryAdapter(Context context) {
            super(context, R.layout.story_album_category_layout);
        }

        @Override
        protected void convert(com.joanzapata.android.BaseAdapterHelper helper, BookCollectionCategoryInfo.SubCategoryInfo item) {
            // Icons are loaded as squares a fifth of the screen wide, for example 216 px on a 1080
            // px screen.
            int size = ScreenUtils.getScreenWidth() / 5;
            ((TextView) helper.getView(R.id.tv_album_category_name)).setText(item.getTitle());
            ImageLoader.loadResizedImage(item.getIconUrl(), (SimpleDraweeView) helper.getView(R.id.album_cover), size, size);
        }
    }
}
