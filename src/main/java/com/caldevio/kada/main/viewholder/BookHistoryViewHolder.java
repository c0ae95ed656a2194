/*
 * Shows recently read books as a horizontal strip of fixed-size covers. createView sizes the strip
 * from the screen width and wires the tap handler once; bindData keeps only the BookHistoryInfo
 * entries of the item list and swaps them into the adapter, storing the item's callback for later
 * taps. A tap starts the book player for that entry and then notifies the stored callback. The
 * inner adapter lays out each cell at the computed size and skips reloading a cover whose url has
 * not changed.
 */
package com.caldevio.kada.main.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.adapter.ItemClickCallback;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.BookHistoryInfo;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.views.AnimatedItemClickListener;
import com.caldevio.kada.main.views.HorizontialListView;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.module.bookplayer.BookPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The book home's row of recently read books. A tap opens the book at the page it was left on and
 * tells the row's callback (with the list's view id) so the screen can reorder its history.
 */
public class BookHistoryViewHolder extends DataViewHolder<BaseModelListVO> {
    Context context;
    View rootView;
    HorizontialListView listView;
    HistoryAdapter adapter;
    /**
     * Taken from the most recent bind, so a tap reports to whichever list item the row was last
     * bound to; it may be null.
     */
    ItemClickCallback callback;
    /**
     * itemWidth and itemHeight are computed once in createView and read by the adapter for every
     * cell.
     */
    int itemWidth;
    int itemHeight;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(context).inflate(R.layout.view_holder_compat_book_home_histories, parent, false);
        listView = (HorizontialListView) rootView.findViewById(R.id.book_home_histories_listview);
        // Five covers across, in the 25:32 shape of the book covers.
        itemWidth = (DensityUtils.screenWidth - DensityUtils.dip2px(58)) / 5;
        // For example, a 1080 px screen where dip2px(58) is 174 gives (1080 - 174) / 5 = 181 px
        // wide and 181 * 32 / 25 = 231.68, truncated to 231 px high.
        itemHeight = (int) (itemWidth * 32.0f / 25.0f);
        // The strip is exactly one cover high, so covers are not stretched or cut off.
        listView.getLayoutParams().height = itemHeight;
        listView.setDividerWidth(DensityUtils.dip2px(7));
        adapter = new HistoryAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AnimatedItemClickListener() {
            @Override
            public void onAnimatedItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onAnimatedItemClick(parent, view, position, id);
                // Guards against a position past the adapter's data, such as a header or footer,
                // before getItem is called.
                if (position >= adapter.getCount()) {
                    return;
                }
                BookHistoryInfo info = adapter.getItem(position);
                // Passes the saved page so the player can reopen the book where reading stopped.
                BookPlayerActivity.start(context, info.getBookId(), info.getVersion(), info.getCoverUrl(), info.getReadCurrentPage());
                if (callback != null) {
                    callback.onItemClick(R.id.book_home_histories_listview);
                }
            }
        });
        return rootView;
    }

    @Override
    public void bindData(int position, BaseModelListVO vo) {
        if (vo == null) {
            return;
        }
        callback = vo.getCallback();
        // Entries of any other model type in the list are dropped, so the adapter only ever holds
        // BookHistoryInfo.
        List<BookHistoryInfo> histories = new ArrayList<BookHistoryInfo>();
        for (BaseModel model : vo.getItemList()) {
            if (model instanceof BookHistoryInfo) {
                histories.add((BookHistoryInfo) model);
            }
        }
        // replaceAll swaps the whole data set, so an empty result clears the strip.
        adapter.replaceAll(histories);
    }

    class HistoryAdapter extends com.joanzapata.android.QuickAdapter<BookHistoryInfo> {
        HistoryAdapter(Context context) {
            super(context, R.layout.view_holder_datalist_orgslide_item);
        }

        @Override
        protected void convert(com.joanzapata.android.BaseAdapterHelper helper, BookHistoryInfo item) {
            // Sizes are set on every convert because the inflated item layout does not carry them.
            helper.getView(R.id.item_container).getLayoutParams().width = itemWidth;
            SimpleDraweeView cover = (SimpleDraweeView) helper.getView(R.id.cover);
            cover.getLayoutParams().width = itemWidth;
            cover.getLayoutParams().height = itemHeight;
            // The placeholder background shows while the cover image is still loading or if it
            // fails.
            cover.setBackgroundResource(R.drawable.bg_single_book);
            String coverUrl = item.getCoverUrl();
            // A cover already showing this url is not loaded again.
            if (!TextUtils.equals((String) cover.getTag(R.id.list_item_image_url), coverUrl)) {
                // The url is stored under its own tag key so the check above can compare it on the
                // next convert of this recycled view.
                cover.setTag(R.id.list_item_image_url, coverUrl);
                ImageLoader.loadImage(cover, coverUrl, itemWidth, itemHeight);
            }
        }
    }
}
