/*
 * Builds the listen page's list rows from HomeVO items, picking holders by item type and caching
 * them in view tags, like the home list. At construction it registers on the default EventBus, and
 * story start, pause and stop events update storyInfo and mode. Each later bind of a story-list
 * row passes the holder a mode and the index of the item to mark. recycle undoes the registration
 * and recycles every story-list holder it tracked. Rows animate in only when isInHistoryActivity
 * is set.
 */
package com.caldevio.kada.ui.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.HomeVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.StoryService;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.viewholder.BannerViewHolder;
import com.caldevio.kada.ui.viewholder.BaseViewHolder;
import com.caldevio.kada.ui.viewholder.ListenBookTitleViewHolder;
import com.caldevio.kada.ui.viewholder.ListenHistoryTitleViewHolder;
import com.caldevio.kada.ui.viewholder.ListenListViewHolder;
import com.caldevio.kada.ui.viewholder.SeqInBooKViewHolder;
import com.caldevio.kada.ui.viewholder.SeqStoryViewHolder;
import com.caldevio.kada.ui.viewholder.UnkownViewHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ListenListAdapter extends MyBaseAdapter<HomeVO> {

    /**
     * Row types come from HomeVO.getItemType and run from 0 to 7, giving eight view types.
     */
    public static final int ITEM_VIEW_TYPE_BANNER = 0;
    public static final int ITEM_VIEW_TYPE_CATEGORY_HISTORY_TILE_BAR = 1;
    public static final int ITEM_VIEW_TYPE_CATEGORY_BOOK_TILE_BAR = 2;
    public static final int ITEM_VIEW_TYPE_BOOK_LIST = 3;
    public static final int ITEM_VIEW_TYPE_HISTORY_LIST = 4;
    public static final int ITEM_VIEW_TYPE_SEP1 = 5;
    public static final int ITEM_VIEW_TYPE_SEP2 = 6;
    public static final int ITEM_VIEW_TYPE_UNKNOWN = 7;

    public static int UPWARD = 1;
    public static int DOWNWARD = 2;

    private int mDirection = UPWARD;
    /**
     * When true, history list rows keep their default background and every bound row slides in.
     */
    private boolean isInHistoryActivity = false;

    List<BannerViewHolder> bannerViewHolders = new ArrayList<BannerViewHolder>();
    /**
     * Story-list holders are tracked so recycle can release each one; banner holders go in their
     * own list.
     */
    List<ListenListViewHolder> viewHolders = new ArrayList<ListenListViewHolder>();
    private float distance;

    public ListenListAdapter(Context context) {
        super(context);
        // EventBus delivers events to the onEvent methods below by their parameter type, starting
        // from this registration.
        EventBus.getDefault().register(this);
        distance = mContext.getResources().getDimension(R.dimen.book_distance);
    }

    public void setIsInHistoryActivity(boolean isInHistoryActivity) {
        this.isInHistoryActivity = isInHistoryActivity;
    }

    @Override
    public void recycle() {
        super.recycle();
        // After unregistering, no story event can change storyInfo or mode.
        EventBus.getDefault().unregister(this);
        for (ListenListViewHolder item : viewHolders) {
            item.recycle();
        }
        // Emptying the list keeps a second recycle call from recycling the same holders again.
        viewHolders.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        BaseViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = getViewHolder(mContext, type);
            convertView = viewHolder.initView();
            convertView.setTag(R.id.listen_list_view_holder, viewHolder);
            if (viewHolder instanceof BannerViewHolder) {
                bannerViewHolders.add((BannerViewHolder) viewHolder);
            } else if (viewHolder instanceof ListenListViewHolder) {
                if (!viewHolders.contains(viewHolder)) {
                    viewHolders.add((ListenListViewHolder) viewHolder);
                }
            }
        } else {
            viewHolder = (BaseViewHolder) convertView.getTag(R.id.listen_list_view_holder);
        }


        viewHolder.loadData(getItemAt(position).getItemList());

        if (type == ITEM_VIEW_TYPE_CATEGORY_HISTORY_TILE_BAR) {
            ((ListenHistoryTitleViewHolder) viewHolder).setBackground(mContext.getResources().getColor(R.color.history_background));
        }

        if (viewHolder instanceof ListenListViewHolder) {
            // The history background applies only on the main listen page, not inside the history
            // activity.
            if (type == ITEM_VIEW_TYPE_HISTORY_LIST && !isInHistoryActivity) {
                ((ListenListViewHolder) viewHolder).setBackground(mContext.getResources().getColor(R.color.history_background));
            }
            List<BaseVO> list = getItemAt(position).getItemList();
            // With no current story every story-list row gets mode 3 and index -1, so nothing is
            // marked.
            if (storyInfo != null) {
                // If the story itself is absent, the row may hold its collection: a StoryInfo
                // whose id equals the story's collection id. For example, a playing story with
                // collection id 42 and a StoryInfo with id 42 at index 2 gives setMode(mode, 2).
                // With no match the row gets mode 3 and index -1.
                if (!list.contains(storyInfo)) {// 选中的故事不在该列表中
                    boolean isStartAnim = false;
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i) instanceof StoryInfo) {
                            if (((StoryInfo) list.get(i)).getId() == storyInfo.getCollectionId()) {
                                isStartAnim = true;
                                ((ListenListViewHolder) viewHolder).setMode(mode, i);
                                break;
                            }
                        }

                    }
                    if (!isStartAnim) {
                        ((ListenListViewHolder) viewHolder).setMode(3, -1);
                    }
                } else {
                    ((ListenListViewHolder) viewHolder).setMode(mode, list.indexOf(storyInfo));
                }
            } else {
                ((ListenListViewHolder) viewHolder).setMode(3, -1);
            }

        }

        float dis;
        if (mDirection == UPWARD) {
            dis = distance;
        } else {
            dis = -distance;
        }
        // In the history activity every row type animates, banners included, in the direction set
        // by setDirection.
        if (isInHistoryActivity) {
            ValueAnimator animator = ObjectAnimator.ofFloat(convertView, "translationY", dis, 0f);
            animator.setDuration(1000);
            animator.start();
        }
        return convertView;

    }

    public void setDirection(int direction) {
        this.mDirection = direction;
    }

    /**
     * Read only when a row binds, so an event changes a visible row only once that row is bound
     * again.
     */
    StoryInfo storyInfo;
    int mode;

    /**
     * Starting a story records it with mode 1.
     */
    public void onEvent(StoryService.StartReadingEvent event) {
        this.storyInfo = event.getStoryInfo();
        mode = 1;
    }

    /**
     * Pausing keeps the story, so the row can still find its item, but switches to mode 3.
     */
    public void onEvent(StoryService.PauseReadingEvent event) {
        this.storyInfo = event.getStoryInfo();
        mode = 3;
    }

    /**
     * Stopping clears the story, so later binds mark no item.
     */
    public void onEvent(StoryService.StopReadingEvent event) {
        this.storyInfo = null;
        mode = 3;
    }

    @Override
    public int getItemViewType(int position) {
        return getItemAt(position).getItemType();
    }

    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_UNKNOWN + 1;
    }

    public List<BannerViewHolder> getBannerViewHolders() {
        return bannerViewHolders;
    }


    /**
     * Book and history rows both use ListenListViewHolder and pass their own type value, 3 or 4,
     * as the constructor argument. Types 7 and above get an UnkownViewHolder.
     */
    public static BaseViewHolder getViewHolder(Context context, int itemTypeInt) {

        BaseViewHolder holder;
        switch (itemTypeInt) {
            case ITEM_VIEW_TYPE_BANNER:
                holder = new BannerViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_CATEGORY_HISTORY_TILE_BAR:
                holder = new ListenHistoryTitleViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_CATEGORY_BOOK_TILE_BAR:
                holder = new ListenBookTitleViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_BOOK_LIST:
                holder = new ListenListViewHolder(context, 3);
                break;
            case ITEM_VIEW_TYPE_HISTORY_LIST:
                holder = new ListenListViewHolder(context, 4);
                break;
            case ITEM_VIEW_TYPE_SEP1:
                holder = new SeqStoryViewHolder(context);
                break;
            case ITEM_VIEW_TYPE_SEP2:
                holder = new SeqInBooKViewHolder(context);
                break;
            default:
                holder = new UnkownViewHolder(context);
                break;
        }
        return holder;
    }
}
