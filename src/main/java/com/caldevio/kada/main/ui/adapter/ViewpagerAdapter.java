/*
 * Pager adapter for a wrap-around story carousel. setStoryList pads the stories with copies of the
 * last and first ones, and getView creates or reuses a ListenBookViewHolder for each page. The
 * notifyDataSetChanged and getItemPosition overrides together make the pager rebuild its existing
 * pages after a change. Every holder that is created is kept so that recycle() can release them
 * all.
 */
package com.caldevio.kada.main.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.viewholder.ListenBookViewHolder;
import com.caldevio.kada.main.views.RecyclingPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewpagerAdapter extends RecyclingPagerAdapter {

    /**
     * Holds the padded list: stories A,B,C are stored as C,A,B,C,A, so the real items sit at
     * positions 1 to size-2.
     */
    private List<StoryInfo> storyList = new ArrayList<>();
    List<ListenBookViewHolder> viewHolders = new ArrayList<>();
    /**
     * Number of page queries still to be answered with POSITION_NONE after the last data change.
     */
    int mChildCount = 0;
    private final Drawable[] imgBgs;

    public ViewpagerAdapter(Activity activity) {
        storyList = new ArrayList<>();
        // Four page backgrounds, cycled by position.
        imgBgs = new Drawable[4];
        imgBgs[0] = activity.getResources().getDrawable(R.drawable.bg_listen_viewpager_1);
        imgBgs[1] = activity.getResources().getDrawable(R.drawable.bg_listen_viewpager_2);
        imgBgs[2] = activity.getResources().getDrawable(R.drawable.bg_listen_viewpager_3);
        imgBgs[3] = activity.getResources().getDrawable(R.drawable.bg_listen_viewpager_4);
    }

    public void clear() {
        // Empties the list without notifying the pager, so the shown pages stay until the next
        // notify.
        storyList.clear();
    }

    /**
     * With more than one story, the last story is prepended and the first one
     * appended so the pager can wrap around.
     */
    public void setStoryList(List<StoryInfo> list) {
        // A null or empty list is ignored and the previous stories remain; a single story is
        // stored without padding.
        if (list != null && list.size() > 0) {
            storyList.clear();
            if (list.size() > 1) {
                storyList.add(list.get(list.size() - 1));
            }
            storyList.addAll(list);
            if (list.size() > 1) {
                storyList.add(list.get(0));
            }
            notifyDataSetChanged();
        }
    }

    public StoryInfo getItem(int position) {
        // Positions past the end return null, as for the placeholder page shown while the list is
        // empty.
        if (null != storyList && position < storyList.size()) {
            return storyList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // An empty list still reports one page, which shows only a background.
        return storyList.size() == 0 ? 1 : storyList.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup container) {
        ListenBookViewHolder holder = null;
        if(view == null) {
            holder = new ListenBookViewHolder(KaDaApplication.getInstance());
            view = holder.initView();
            view.setTag(R.id.listen_book_view_holder, holder);
            if(!viewHolders.contains(holder)) {
                viewHolders.add(holder);
            }
        }else{
            holder = (ListenBookViewHolder) view.getTag(R.id.listen_book_view_holder);
        }
        // Position 5 gets the second drawable, since 5 % 4 = 1.
        holder.setBackground(imgBgs[position %  imgBgs.length]);
        // The placeholder page has no story, so loading is skipped.
        if(storyList.size() > position) {
            holder.loadData(storyList.get(position));
        }
        view.setTag(R.id.listen_book_index, position);
        return view;
    }

    /**
     * Releases every holder created so far and forgets them; pages created later are tracked
     * again.
     */
    public void recycle() {
        for(ListenBookViewHolder holder : viewHolders) {
            holder.recycle();
        }
        viewHolders.clear();
    }

    @Override
    public void notifyDataSetChanged() {
        // The page count is captured before notifying so that getItemPosition returns
        // POSITION_NONE that many times, once per existing page.
        mChildCount = getCount();
        super.notifyDataSetChanged();

    }

    @Override
    public int getItemPosition(Object object) {
        // Force the pager to rebuild every page after a data change
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        // Once the countdown reaches zero, later queries get the default answer.
        return super.getItemPosition(object);
    }
}
