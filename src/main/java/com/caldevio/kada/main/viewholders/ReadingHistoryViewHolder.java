/*
 * Horizontal strip of recently read books. bindData collects up to four ReadingHistoryInfo items
 * from a BaseModelListVO and appends a placeholder fifth item when there are four. It hands the
 * list to the inner HistoryAdapter, which sizes each cell from itemWidth computed in createView.
 * Taps are forwarded to the callback inherited from BaseViewHolder with the ITEM_CLICK code, the
 * position and the item.
 */
package com.caldevio.kada.main.viewholders;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.core.model.ReadingHistoryInfo;
import com.caldevio.kada.CdnUtils;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.AnimatedItemClickListener;
import com.caldevio.kada.main.views.HorizontialListView;
import com.caldevio.kada.main.vo.BaseModelListVO;
import com.caldevio.kada.main.vo.BaseVO;
import com.caldevio.kada.main.viewholders.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ReadingHistoryViewHolder extends BaseViewHolder<BaseVO> {
    Context   context;
    View                  rootView;
    HorizontialListView   listView;
    HistoryAdapter        adapter;
    /**
     * Set in createView and read by the adapter's convert. It is 0 until createView has run.
     */
    int                   itemWidth = 0;
    public static final int ITEM_CLICK = 300;

    @Override
    public View createView(ViewGroup parent) {
        context = parent.getContext();
        rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_compat_book_home_histories, parent, false);

        listView = (HorizontialListView) rootView.findViewById(R.id.book_home_histories_listview);
        // Five cells share the screen width minus 58dp. For example, a 1080px screen where
        // dip2px(58) is 174 gives (1080 - 174) / 5 = 181px per cell. The height then becomes 181 *
        // 32 / 25 = 231.68, truncated to 231.
        itemWidth = ( DensityUtils.screenWidth - DensityUtils.dip2px(58) ) / 5;
        listView.getLayoutParams().height = (int) ( itemWidth * 32.0f / 25.0f );
        listView.setDividerWidth(DensityUtils.dip2px(7));
        adapter = new HistoryAdapter(parent.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AnimatedItemClickListener() {
            @Override
            public void onAnimatedItemClick(AdapterView<?> parent, View view, int position, long id) {
                super.onAnimatedItemClick(parent, view, position, id);
                // Without a callback, taps only play the click animation. The position check keeps
                // getItem within the adapter's items.
                if (callback == null )
                    return;
                if (position < adapter.getCount()) {
                    ReadingHistoryInfo info = adapter.getItem(position);
                    callback.onItemEvent(ITEM_CLICK, position, info);
                }
            }
        });

        return rootView;
    }

    @Override
    public void bindData(int position, BaseVO data) {
        // Data that is not a list, or a list with no items, returns early and leaves the adapter
        // showing its previous items.
        if (data == null || !( data instanceof BaseModelListVO ))
            return;
        BaseModelListVO listVO = (BaseModelListVO) data;
        if (listVO.getItemList() == null || listVO.getItemList().size() == 0)
            return;
        List<ReadingHistoryInfo> list = new ArrayList<>();
        // Models of other types are skipped and do not count toward the limit.
        for (BaseModel m : listVO.getItemList()) {
            if (m instanceof ReadingHistoryInfo) {
                list.add((ReadingHistoryInfo) m);
            }
            // The check runs after each add, so the loop stops as soon as four history items are
            // collected.
            if (list.size() >= 4) {
                break;
            }
        }
        // a fifth placeholder item is shown as the "more" entry
        if (list.size() >= 4) {
            // The placeholder carries book id -1 and lands at index 4, which convert treats as the
            // more tile.
            ReadingHistoryInfo info = new ReadingHistoryInfo();
            info.setBookId(-1);
            list.add(info);
        }
        adapter.replaceAll(list);
    }

    class HistoryAdapter extends com.joanzapata.android.QuickAdapter<ReadingHistoryInfo> {
        public HistoryAdapter(Context context) {
            super(context, R.layout.view_holder_datalist_orgslide_item);
        }
        @Override
        protected void convert(com.joanzapata.android.BaseAdapterHelper helper, ReadingHistoryInfo item) {
            View layout = helper.getView(R.id.item_container);
            // Each cell's width is forced to itemWidth, because the item layout is shared and not
            // sized for this strip.
            layout.getLayoutParams().width = itemWidth;

            SimpleDraweeView mCover = (SimpleDraweeView) helper.getView(R.id.cover);
            int itemHeight = (int) ( itemWidth * 32.0f / 25.0f );
            mCover.getLayoutParams().width = itemWidth;
            mCover.getLayoutParams().height = itemHeight;

            String coverUrl = item.getCoverUrl();
            // The cover URL is cached as a tag on the recycled view, so a rebind with the same URL
            // skips reloading. A null URL never matches, because a null tag forces a load.
            boolean needReload = true;
            Object tag = mCover.getTag(R.id.list_item_image_url);
            if (tag != null && TextUtils.equals((String) tag, coverUrl)) {
                needReload = false;
            }
            if (needReload) {
                mCover.setTag(R.id.list_item_image_url, coverUrl);
                ImageLoader.loadImage(mCover, CdnUtils.withWebp(coverUrl, true), itemWidth, itemHeight);
            }
            // When helper.getPosition() returns 4 the "more" background is used. Otherwise collect id above
            // 0 picks the collection frame and exactly 0 the single-book frame; a negative id
            // leaves the background unchanged.
            if (helper.getPosition() != 4) {
                if (item.getCollectId() > 0 ) {
                    mCover.setBackgroundResource(R.drawable.bg_collect_book);
                } else if(item.getCollectId() == 0){
                    mCover.setBackgroundResource(R.drawable.bg_single_book);
                }
            } else {
                mCover.setBackgroundResource(R.drawable.datalist_book_history_more);
            }
        }
    }
}
