/*
 * Renders a category module as a three-column grid of icon and name cells. createView inflates the
 * layout, hides the title and wires taps once; bindData keeps only the RedirectInfo entries,
 * applies the style's background if there is one, swaps the list into the adapter and then sets
 * the grid's full height through the shared fitGridHeight helper. A tap hands the tapped entry to
 * RedirectActivity.redirect.
 */
package com.caldevio.kada.main.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.ScreenUtils;
import com.caldevio.kada.main.viewholders.BookCollectionCategoryViewHolder;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.StyleVO;

import java.util.ArrayList;
import java.util.List;

/**
 * A config module of categories: a grid of category icons with their names. A tap follows the
 * category's redirect; the module's style may set the background.
 */
public class StoryCateItem extends DataViewHolder<BaseModelListVO> {
    /**
     * Used both for the grid's column count and for the height calculation, so the two always
     * agree.
     */
    private static final int COLUMNS = 3;

    Context context;
    View view;
    TextView titleView;
    GridView gridView;
    CategoryAdapter adapter;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        view = LayoutInflater.from(context).inflate(R.layout.view_holder_story_collection_category, parent, false);
        titleView = (TextView) view.findViewById(R.id.tv_cate);
        gridView = (GridView) view.findViewById(R.id.gv_cate);
        // The module carries no title of its own; the grid is the whole row.
        titleView.setVisibility(View.GONE);
        gridView.setNumColumns(COLUMNS);
        adapter = new CategoryAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Ignores taps whose position is past the adapter's data.
                if (position < adapter.getCount()) {
                    RedirectActivity.redirect(context, adapter.getItem(position));
                }
            }
        });
        return view;
    }

    @Override
    public void bindData(int position, BaseModelListVO vo) {
        if (vo == null) {
            return;
        }
        // Entries that are not RedirectInfo are dropped.
        List<RedirectInfo> categories = new ArrayList<RedirectInfo>();
        for (BaseModel model : vo.getItemList()) {
            if (model instanceof RedirectInfo) {
                categories.add((RedirectInfo) model);
            }
        }
        StyleVO style = vo.getStyleVO();
        // Without a style colour the background is left as it was, so a recycled row keeps the
        // colour of its earlier bind; Color.parseColor throws IllegalArgumentException on a string
        // it cannot read.
        if (style != null && !TextUtils.isEmpty(style.getBg())) {
            view.setBackgroundColor(Color.parseColor(style.getBg()));
        }
        adapter.replaceAll(categories);
        // Must come after replaceAll, because the height is measured from the adapter's current
        // cells and count.
        BookCollectionCategoryViewHolder.fitGridHeight(gridView, COLUMNS);
    }

    class CategoryAdapter extends com.joanzapata.android.QuickAdapter<RedirectInfo> {
        CategoryAdapter(Context context) {
            super(context, R.layout.story_album_category_layout);
        }

        @Override
        protected void convert(com.joanzapata.android.BaseAdapterHelper helper, RedirectInfo item) {
            // Icons are square at a fifth of the screen width, for example 216 px on a 1080 px
            // screen.
            int size = ScreenUtils.getScreenWidth() / 5;
            ((TextView) helper.getView(R.id.tv_album_category_name)).setText(item.getTitle());
            SimpleDraweeView cover = (SimpleDraweeView) helper.getView(R.id.album_cover);
            ImageLoader.loadResizedImage(item.getImageUrl(), cover, size, size);
        }
    }
}
