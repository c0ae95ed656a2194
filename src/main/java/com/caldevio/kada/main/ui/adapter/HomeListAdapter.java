/*
 * Renders home feed rows by creating a card holder from each HomeVO's item type and binding the
 * row's item list into it. The constructor registers with EventBus, and the handlers record which
 * story started, paused or stopped playing. getView then applies that state to listening rows, so
 * a row changes only when it is next rebound. release must be called to unregister and to destroy
 * the listening holders collected so far.
 */
package com.caldevio.kada.main.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.ReadingHistorySyncService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.ui.card.AlbumBookCardView;
import com.caldevio.kada.main.ui.card.AlbumListenHolder;
import com.caldevio.kada.main.ui.card.BannerCardView;
import com.caldevio.kada.main.ui.card.BaseHolder;
import com.caldevio.kada.main.ui.card.EmptyHolder;
import com.caldevio.kada.main.ui.card.SeparatorHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends BaseListAdapter<HomeVO> {

    public static final int VIEW_TYPE_0 = 0;
    public static final int VIEW_TYPE_1 = 1;
    public static final int VIEW_TYPE_2 = 2;
    public static final int VIEW_TYPE_3 = 3;
    public static final int VIEW_TYPE_4 = 4;
    public static final int VIEW_TYPE_5 = 5;
    public static int defaultStyle = 1;
    public static int alternateStyle = 2;
    StoryInfo selectedStory;
    int selectedState;
    /**
     * Every listening holder that has been bound is kept so that release can call onDestroy on
     * each one.
     */
    List<AlbumListenHolder> holders = new ArrayList<AlbumListenHolder>();
    public HomeListAdapter(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }
    @Override
    public void release(){
        super.release();
        EventBus.getDefault().unregister(this);
        for(AlbumListenHolder holder:holders){
            holder.onDestroy();
        }
        holders.clear();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int viewType = getItemViewType(position);
        BaseHolder holder;
        // A new view gets a holder for its type, stored in a tag. A recycled view reuses the
        // holder from its tag, which relies on the list passing back a view of the same type.
        if(view==null){
            holder = createViewHolder(context, viewType);
            view = holder.createView();

            view.setTag(R.id.album_list_view_holder, holder);
        } else{
            holder = (BaseHolder) view.getTag(R.id.album_list_view_holder);
        }
        holder.bindList(getItemAt(position).getItemList());
        if(holder instanceof AlbumListenHolder){
            // The contains check stops a recycled holder from being added again each time it is
            // rebound.
            if(!holders.contains(holder)){
                holders.add((AlbumListenHolder)holder);
            }
        }
        final List<BaseVO> items = getItemAt(position).getItemList();
        if(holder instanceof AlbumListenHolder){
            if(selectedStory!=null){
                // Matching uses StoryInfo equality. A row that does not hold the selected story
                // gets the same state 3 and index -1 used when nothing is selected.
                if(items.contains(selectedStory)){
                    ((AlbumListenHolder) holder).setPlayingState(selectedState,items.indexOf(selectedStory));
                }else{
                    ((AlbumListenHolder) holder).setPlayingState(3,-1);
                }
            }else{
                ((AlbumListenHolder) holder).setPlayingState(3,-1);
            }
        }
        return view;
    }

    public void onEvent(ReadingHistorySyncService.PlayStartEvent e) {
        selectedStory = e.getStoryInfo();
        // A start event sets state 1. A pause event keeps the story but sets state 3, the same
        // state a stop event sets.
        selectedState = 1;
    }

    public void onEvent(ReadingHistorySyncService.PlayPauseEvent e) {
        selectedStory = e.getStoryInfo();
        selectedState = 3;
    }

    public void onEvent(ReadingHistorySyncService.PlayStopEvent e) {
        selectedStory = null;
        selectedState = 3;
    }
    @Override
    public int getItemViewType(int position) {
        // The item type is used directly as the view type, and ListView accepts only values from 0
        // to getViewTypeCount() - 1, here 0 to 4.
        return getItemAt(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Types 1 and 2 both build banners, differing only in the number passed in. Any unknown type
     * gets an EmptyHolder.
     */
    public static BaseHolder createViewHolder(Context context, int styleType) {
        BaseHolder holder;
        switch (styleType) {
            case VIEW_TYPE_0:
                holder = new SeparatorHolder(context);
                break;
            case VIEW_TYPE_1:
                holder = new BannerCardView(context, 2);
                break;
            case VIEW_TYPE_2:
                holder = new BannerCardView(context, 1);
                break;
            case VIEW_TYPE_3:
                holder = new AlbumBookCardView(context);
                break;
            case VIEW_TYPE_4:
                holder = new AlbumListenHolder(context);
                break;
            default:
                holder = new EmptyHolder(context);
        }
        return holder;
    }

}
