/*
 * Shows the stories of one collection as square tiles in a RecyclerView, marks the tile at the
 * playing index and shows or hides a lock on each tile. The host loads stories with setStoryList,
 * changes the collection flag with updateExtFlag and moves the playing marker with updatePlayMode.
 * Each of these redraws every row. Clicks are reported to the Listener with the adapter position
 * at click time.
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

public class CollectionInsidePlayListAdapter extends RecyclerView.Adapter<CollectionInsideViewHolder> {

    /**
     * The adapter keeps its own list and copies entries into it, so later changes to the caller's
     * list are not seen.
     */
    private List<StoryInfo> storyList = new ArrayList<>();

    private final Listener listener;
    private final int itemSize;
    private long collectionExtFlag;

    private boolean expectToPlay = false;
    /**
     * Index into storyList of the tile treated as current; it starts at 0, so the first tile is
     * marked until updatePlayMode says otherwise.
     */
    private int playStoryListIndex = 0;

    public CollectionInsidePlayListAdapter(int itemSize, long collectionExtFlag,
                                           Listener listener) {
        super();
        this.listener = listener;
        this.itemSize = itemSize;
        this.collectionExtFlag = collectionExtFlag;
    }

    @Override
    public CollectionInsideViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(KaDaApplication.applicationContext())
                .inflate(R.layout.view_holder_album_play, parent, false);
        return new CollectionInsideViewHolder(view, itemSize);
    }

    @Override
    public void onBindViewHolder(final CollectionInsideViewHolder holder, int position) {
        StoryInfo vo = storyList.get(position);
        holder.layout.getLayoutParams().width = itemSize;
        holder.layout.getLayoutParams().height = itemSize;
        {
            String url = vo.getCoverNoLetter();
            boolean needLoadImage = true;
            // The view's tag remembers the last URL loaded into it, so a rebind with the same URL
            // skips reloading the image; that happens, for example, when only the play mode
            // changed.
            if (holder.customStoryView.getTag(R.id.list_item_image_url) != null) {
                String imagePath = (String) holder.customStoryView.getTag(R.id.list_item_image_url);
                if (TextUtils.equals(imagePath, url)) {
                    needLoadImage = false;
                }
            }
            if (needLoadImage) {
                holder.customStoryView.setTag(R.id.list_item_image_url, url);
                // The image is requested smaller than the tile: with itemSize 120 and dp2px(6)
                // returning 18, it is 102 by 102.
                holder.customStoryView.showUrl(url, itemSize - LocalDisplay.dp2px(6),
                        itemSize - LocalDisplay.dp2px(6));
            }
        }
        holder.customStoryView.hideBgNoMargin();
        // No tile is locked in a limit-free collection; otherwise a story is unlocked when
        // subscribe is 1 or it carries the try-listen flag.
        if(Extflag.isLimitFreeStoryCollection(collectionExtFlag)){
            holder.lockView.setVisibility(View.GONE);
        }else{
            if(vo.getSubscribe() == 1 || Extflag.isTryListenStory(vo.getExtFlag())){
                holder.lockView.setVisibility(View.GONE);
            }else{
                holder.lockView.setVisibility(View.VISIBLE);
            }
        }
        holder.customStoryView.showStoryTitle(vo.getName());
        holder.customStoryView.setStoryTitleTextSize(8f);
        holder.customStoryView.setTitleMargin(0, 0, 0, 0);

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

        holder.customStoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time; it can be RecyclerView.NO_POSITION (-1)
                // while the row is being removed, and that value reaches the listener unchanged.
                int position = holder.getAdapterPosition();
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

    /**
     * Ids equal positions, so an item's id changes whenever the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateExtFlag(long collectionExtFlag) {
        this.collectionExtFlag = collectionExtFlag;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole list with no incremental diff, so every visible row rebinds.
     */
    public void setStoryList(List<StoryInfo> collectionInfoList) {
        storyList.clear();
        storyList.addAll(collectionInfoList);

        notifyDataSetChanged();
    }

    public void updatePlayMode(boolean expectToPlay, int playStoryListIndex) {
        this.expectToPlay = expectToPlay;
        this.playStoryListIndex = playStoryListIndex;
        // notifyDataSetChanged has to run on the main thread, so calls from other threads post it
        // to the main looper; the fields are already updated when it runs.
        if (AppUtils.isMainThread()) {
            notifyDataSetChanged();
        } else {
            KaDaApplication.mainLooperHandler().post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    public interface Listener {
        void onItemClicked(int position);
    }
}
