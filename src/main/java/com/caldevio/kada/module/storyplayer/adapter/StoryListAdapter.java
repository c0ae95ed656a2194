/*
 * Shows an upcoming play list of stories and collections as square tiles, marking the playing
 * index and locking some story entries. setStoryList does not redraw, and updatePlayMode redraws
 * only when the flag or the index actually changes. Rows therefore show new data only after a call
 * that notifies. Each row stores its bound position in the holder, and clicks report that stored
 * position.
 */
package com.caldevio.kada.module.storyplayer.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.utils.Extflag;

import java.util.ArrayList;
import java.util.List;

public class StoryListAdapter extends RecyclerView.Adapter<StoryListViewHolder> {

    private List<StoryInfo> storyList = new ArrayList<>();

    private final Listener listener;
    private final int itemSize;
    private long collectionExtFlag;

    private boolean expectToPlay;
    /**
     * Both start at false and 0, so calling updatePlayMode(false, 0) right after creation changes
     * nothing and does not redraw.
     */
    private int playStoryListIndex;

    public StoryListAdapter(int itemSize, long collectionExtFlag, Listener listener) {
        super();
        this.itemSize = itemSize;
        this.collectionExtFlag = collectionExtFlag;
        this.listener = listener;
    }

    @Override
    public StoryListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(KaDaApplication.getInstance())
                .inflate(R.layout.view_holder_next_play, parent, false);
        return new StoryListViewHolder(view, itemSize);
    }

    @Override
    public void onBindViewHolder(final StoryListViewHolder holder, int position) {
        StoryInfo vo = storyList.get(position);
        holder.layout.getLayoutParams().width = itemSize;
        holder.layout.getLayoutParams().height = itemSize;

        String url = "";
        // Type 2 entries show the collection badge and the plain cover URL with no title; all
        // others show the title and the cover without letters.
        if (vo.getType() == 2) {
            holder.customStoryView.showCollectFlag();
            holder.customStoryView.setCollectFlagMargin(LocalDisplay.dp2px(2), 0, 0, LocalDisplay.dp2px(2));
            holder.customStoryView.hideStoryTitle();
            url = vo.getCoverUrl();
        } else {
            holder.customStoryView.hideCollectFlag();
            holder.customStoryView.showStoryTitle(vo.getName());
            holder.customStoryView.setTitleMargin(0, 0, 0, 0);
            url = vo.getCoverNoLetter();
        }
        holder.customStoryView.hideCollectionBg();
        holder.customStoryView.setBorder(R.dimen.story_cover_border, AppUtils.getColor(R.color.story_cover_border_color));
        {
            boolean needLoadImage = true;
            // This uses the same URL tag check as the collection adapter: a rebind whose URL
            // equals the tag skips showUrl. Here the image is requested at the full itemSize.
            if (holder.customStoryView.getTag(R.id.list_item_image_url) != null) {
                String imagePath = (String) holder.customStoryView.getTag(R.id.list_item_image_url);
                if (TextUtils.equals(imagePath, url)) {
                    needLoadImage = false;
                }
            }
            if (needLoadImage) {
                holder.customStoryView.setTag(R.id.list_item_image_url, url);
                holder.customStoryView.showUrl(url, itemSize, itemSize);
            }
        }
        if (Extflag.isLimitFreeStoryCollection(collectionExtFlag)) {
            holder.lockView.setVisibility(View.GONE);
        } else {
            // The lock applies only to type 1 stories with a nonzero collection id. For example,
            // type 1 in collection 5 with subscribe 0 and no try-listen flag shows the lock, while
            // a type 2 entry never does.
            if (vo.getType() == 1 && vo.getCollectionId() != 0) {//藏书内的故事
                if (vo.getSubscribe() == 1 || Extflag.isTryListenStory(vo.getExtFlag())) {
                    holder.lockView.setVisibility(View.GONE);
                } else {
                    holder.lockView.setVisibility(View.VISIBLE);
                }
            } else {
                holder.lockView.setVisibility(View.GONE);
            }
        }

        //更新当前正在播放对应的item的播放状态
        if (position == playStoryListIndex) {
            if (expectToPlay) {
                holder.setMode(1);
            } else {
                holder.setMode(2);
            }
            holder.lockView.setVisibility(View.GONE);
        } else {
            holder.setMode(3);
        }
        // The click handler uses this bind-time position instead of getAdapterPosition, so it is
        // only as fresh as the row's last bind.
        holder.setCusPosition(position);

        holder.customStoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getCusPosition();
                if (listener != null) {
                    listener.onItemClicked(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return storyList == null ? 0 : storyList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Copies the entries but requests no redraw.
     */
    public void setStoryList(List<StoryInfo> storyList) {
        this.storyList.clear();
        this.storyList.addAll(storyList);
    }

    public void updatePlayMode(boolean expectToPlay, int playStoryListIndex) {
        // Skips the redraw when nothing changed; notifyDataSetChanged is called directly with no
        // thread check, so callers must be on the main thread.
        if (expectToPlay != this.expectToPlay
                || playStoryListIndex != this.playStoryListIndex) {
            this.expectToPlay = expectToPlay;
            this.playStoryListIndex = playStoryListIndex;

            notifyDataSetChanged();
        }
    }

    public void updateExtFlag(long collectionExtFlag) {
        this.collectionExtFlag = collectionExtFlag;
        notifyDataSetChanged();
    }

    public interface Listener {
        void onItemClicked(int position);
    }
}
