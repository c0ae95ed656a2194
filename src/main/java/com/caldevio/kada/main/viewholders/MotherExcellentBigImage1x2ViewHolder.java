/*
 * Shows the item list's RedirectInfo entries as a two-column grid of images sized from the screen
 * width. createView computes the cell size and spacing and wires the grid to an adapter that reads
 * directly from the holder's items list; showData refills that list and notifies the adapter. A
 * tap passes the entry at that position to RedirectActivity.redirect.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;
import com.caldevio.kada.main.ui.activity.RedirectActivity;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.MyGridView;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.vo.BaseModelListVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Big pictures of a mum's-picks module, two to a row. A tap follows the picture's redirect.
 */
public class MotherExcellentBigImage1x2ViewHolder extends BaseViewHolder<BaseModelListVO> {
    private static final int COLUMNS = 2;

    MyGridView gridView;

    /**
     * Shared by the adapter and the click handler, so both always see the same entries.
     */
    private final List<RedirectInfo> items = new ArrayList<RedirectInfo>();
    /**
     * itemWidth and itemHeight are computed in createView and read by the adapter for every cell,
     * so createView must run before any cell is drawn.
     */
    private int itemWidth;
    private int itemHeight;

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_mother_excellent_big_image1x2;
    }

    @Override
    public View createView(ViewGroup parent) {
        final Context context = parent.getContext();
        // Initialises the display metrics so that dp2px and screenWidthPixels return the right
        // values.
        LocalDisplay.init(context);
        int margin = LocalDisplay.dp2px(10);
        // Two columns leave three margins across the row, one at each side and one between; for
        // example, a 1080 px screen with a 30 px margin gives (1080 - 90) / 2 = 495 px.
        itemWidth = (LocalDisplay.screenWidthPixels() - margin * (COLUMNS + 1)) / COLUMNS;
        // With a 495 px width this gives 495 * 0.5733333 = 283.8, truncated to 283 px.
        itemHeight = (int) (itemWidth * 0.5733333f);
        gridView.setNumColumns(COLUMNS);
        gridView.setHorizontalSpacing(margin);
        gridView.setVerticalSpacing(margin);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Ignores a position past the current entries.
                if (position < items.size()) {
                    RedirectActivity.redirect(context, items.get(position));
                }
            }
        });
        return super.createView(parent);
    }

    @Override
    public void showData(int position, BaseModelListVO data) {
        if (data == null) {
            return;
        }
        // Cleared first so a rebind does not keep the entries of the earlier bind; entries that
        // are not RedirectInfo are dropped.
        items.clear();
        for (BaseModel model : data.getItemList()) {
            if (model instanceof RedirectInfo) {
                items.add((RedirectInfo) model);
            }
        }
        // The adapter reads items directly, so this notification is the only step that refreshes
        // the grid.
        adapter.notifyDataSetChanged();
    }

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public RedirectInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are; only a newly created view gets its layout
            // params.
            ScaleDraweeView image = (ScaleDraweeView) convertView;
            if (image == null) {
                image = new ScaleDraweeView(parent.getContext());
                image.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            }
            // Images are loaded at the cell size, so each cell is fetched at the size it is drawn.
            ImageLoader.loadImage(image, getItem(position).getImageUrl(), itemWidth, itemHeight);
            return image;
        }
    };
}
