/*
 * Supplies one view per book page for a FlipView. Each getView call clamps the position into the
 * item range, reuses or inflates the page layout, and keeps a PlaybackPageHolder on the view under
 * the book_page tag. The holder copies the FlipView, action listener and book id only when it is
 * first built, and it is then reused with that view. Those setters must therefore be called before
 * the first views are created, because later changes never reach holders that already exist.
 * Display options are passed on every bind.
 */
package com.caldevio.kada.module.talentplan.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.BookDetailInfo;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.adapter.BaseListAdapter;
import com.caldevio.kada.main.viewholders.callbacks.OnItemEventListener;
import com.caldevio.kada.module.talentplan.playback.holder.PlaybackPageHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import se.emilsjolander.flipview.FlipView;

public class PlaybackPageAdapter extends BaseListAdapter<BookDetailInfo.PageInfo> {

    public static final int TYPE_PAGE = 0;
    public static final int TYPE_LAST_PAGE = 1;

    private DisplayImageOptions displayOptions;
    private OnItemEventListener actionListener;
    private int bookId;
    private FlipView flipView;

    public PlaybackPageAdapter(Context context) {
        super(context);
    }

    public void setDisplayOptions(DisplayImageOptions displayOptions) {
        this.displayOptions = displayOptions;
    }

    public void setActionListener(OnItemEventListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public void setFlipView(FlipView flipView) {
        this.flipView = flipView;
    }

    /**
     * Every page uses the same layout, so there is a single view type and a count of one.
     */
    @Override
    public int getItemViewType(int position) {
        return TYPE_PAGE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the item lookup uses the clamped position. For example, position 7 with 5 items
        // reads item 4. The list must not be empty, since that gives index -1.
        int last = items.size();
        int curPos = position;
        if (curPos < 0) {
            curPos = 0;
        }
        if (curPos >= last) {
            curPos = last - 1;
        }
        BookDetailInfo.PageInfo pageInfo = items.get(curPos);
        View itemView = convertView;
        if (itemView == null) {
            itemView = LayoutInflater.from(context).inflate(R.layout.talent_plan_playback_page_layout, null);
        }
        // The holder is cached on the view, so a recycled convertView keeps the listener and book
        // id it was built with.
        PlaybackPageHolder pageHolder = (PlaybackPageHolder) itemView.getTag(R.id.book_page);
        if (pageHolder == null) {
            pageHolder = new PlaybackPageHolder(itemView, flipView);
            pageHolder.setActionListener(actionListener);
            pageHolder.setBookId(bookId);
            itemView.setTag(R.id.book_page, pageHolder);
        }
        // The holder gets the unclamped position, which it reports with the load events.
        pageHolder.bindPage(position, pageInfo, displayOptions);
        if (itemView != null) {
            // Records the requested position on the view under playback_page_index, so the view
            // can later be matched back to its position.
            itemView.setTag(R.id.playback_page_index, position);
        }
        return itemView;
    }
}
