/*
 * Adapter that feeds a list of book pages to a FlipView, inflating one page layout and binding
 * each page through a PageViewHolder stored as a view tag. The image options, event processor,
 * book id and FlipView set through the setters are handed to a holder only when that holder is
 * first created. They must therefore be set before the first getView; later changes reach only
 * holders created afterwards. Every position uses the single view type ITEM_TYPE_PAGE, and the
 * adapter reports stable ids.
 */
package com.caldevio.kada.module.talentplan.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.adapter.MyBaseAdapter;
import com.caldevio.kada.main.viewholders.listener.OnEventProcessor;
import com.caldevio.kada.module.talentplan.playback.viewholder.PageViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import se.emilsjolander.flipview.FlipView;

public class FlipPageAdapter extends MyBaseAdapter<BookDetailInfo.PageInfo> {
    public static final int ITEM_TYPE_PAGE = 0;
    public static final int ITEM_TYPE_COUNT = 1;
    private DisplayImageOptions mDisplayImageOptions;
    private OnEventProcessor mOnEventProcessor;
    private long mBookId;
    private FlipView mFlipView;

    public FlipPageAdapter(Context context) {
        super(context);
    }

    public void setDisplayImageOptions(DisplayImageOptions displayImageOptions) {
        this.mDisplayImageOptions = displayImageOptions;
    }

    public void setOnEventProcessor(OnEventProcessor onEventProcessor) {
        this.mOnEventProcessor = onEventProcessor;
    }

    public void setBookId(long bookId) {
        this.mBookId = bookId;
    }

    public void setFlipView(FlipView flipView) {
        this.mFlipView = flipView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Clamps position into the list's range before reading the item. With 5 pages, position 7
        // reads page 4 and -1 reads page 0; an empty list leaves the index at -1.
        final int count = mItems.size();
        int newPosition = position;
        if (newPosition < 0) {
            newPosition = 0;
        }
        if (newPosition >= count) {
            newPosition = count - 1;
        }
        BookDetailInfo.PageInfo pageInfo = mItems.get(newPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.talent_plan_playback_page_layout, null);
        }
        PageViewHolder pageViewHolder = (PageViewHolder) convertView.getTag(R.id.book_page);
        if (pageViewHolder == null) {
            pageViewHolder = new PageViewHolder(convertView, mFlipView);
            pageViewHolder.setOnEventProcessor(mOnEventProcessor);
            pageViewHolder.setBookId(mBookId);
            convertView.setTag(R.id.book_page, pageViewHolder);
        }
        // The holder and the playback_page_index tag receive the unclamped position, so events and
        // the stored index report the position the caller asked for, not the page that was read.
        pageViewHolder.updateWithPageInfo(position, pageInfo, mDisplayImageOptions);
        if (convertView != null) convertView.setTag(R.id.playback_page_index, position);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE_PAGE;
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
