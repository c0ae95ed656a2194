/*
 * Shows one cover for the next item to play and reacts to playback events by enlarging that cover
 * and laying an animated overlay on it. initView must run before loadData or setMode, since it
 * finds the cover and the container. loadData binds the item kept in storyInfo, and the event
 * handlers compare it against each event's story. The constructor subscribes to the default event
 * bus and recycle unsubscribes.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.StoryService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.kada.main.views.VisualizerView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class NextplayListViewHolder extends BaseViewHolder {
    View view;
    RoundedImageView cover;
    FrameLayout container;
    int mItemWidth;
    public static final int PLAY_MODE = 1;
    public static final int PAUSE_MODE = 2;
    public static final int STOP_MODE = 3;
    VisualizerView mVisualView;
    /**
     * Item bound by the last loadData. While it is null, every start or pause event stops the
     * overlay, and a start event also resets the scale.
     */
    StoryInfo storyInfo;

    public NextplayListViewHolder(Context context) {
        super(context);

        EventBus.getDefault().register(this);
    }

    @Override
    public void recycle() {
        super.recycle();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View initView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.next_play_layout2, null);
        cover = (RoundedImageView)getChildView(view, R.id.cover);
        container = (FrameLayout) getChildView(view,R.id.layout);
        return view;
    }

    /**
     * The overlay is created on first use, sized to fill the container, and kept as the
     * container's listen_visualview tag so later calls reuse it. Pause keeps the dimmed overlay
     * visible but still; stop makes it INVISIBLE, which, unlike GONE, keeps its space in the
     * layout.
     */
    public void setMode(int mode) {
        Object o = container.getTag(R.id.listen_visualview);
        if (o != null && o instanceof VisualizerView) {
            mVisualView = (VisualizerView)o;
        } else {
            mVisualView = new VisualizerView(mContext);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mVisualView.setLayoutParams(lp);
            mVisualView.setBackgroundColor(mContext.getResources().getColor(R.color.alphablack));
            container.addView(mVisualView);
            container.setTag(R.id.listen_visualview, mVisualView);
        }
        if (mode == PLAY_MODE) {
            mVisualView.setVisibility(View.VISIBLE);
            mVisualView.setDrawing(true);
        } else if (mode == PAUSE_MODE) {
            mVisualView.setDrawing(false);
            mVisualView.setVisibility(View.VISIBLE);
        } else {
            mVisualView.setDrawing(false);
            mVisualView.setVisibility(View.INVISIBLE);
        }
    }

    public void setBig(boolean flag) {
        if (flag) {
            // Scale is only written when it differs from 1.1, so repeated start events leave an
            // enlarged cover as it is.
            if (container.getScaleX() != 1.1f || container.getScaleY() != 1.1f) {
                container.setScaleX(1.1f);
                container.setScaleY(1.1f);
            }
        } else {
            container.setScaleX(1);
            container.setScaleY(1);
        }
    }

    /**
     * There are three cases. If the bound item is the playing story, the cover is enlarged and
     * animated. If it is the collection holding that story, the cover is enlarged only and the
     * overlay is left as it was. Anything else resets the scale and stops the overlay.
     */
    public void onEvent(StoryService.StartReadingEvent event) {
        if (storyInfo != null && storyInfo.equals(event.getStoryInfo())) {
            setBig(true);
            setMode(PLAY_MODE);
        } else {
            if (storyInfo != null && storyInfo.getId() == event.getStoryInfo().getCollectionId()) {
                setBig(true);
            } else {
                setBig(false);
                setMode(STOP_MODE);
            }
        }
    }

    /**
     * Only the bound item itself pauses; a collection holding the paused story is stopped instead.
     */
    public void onEvent(StoryService.PauseReadingEvent event) {
        if (storyInfo!= null && storyInfo.equals(event.getStoryInfo())) {
            setMode(PAUSE_MODE);
        } else {
            setMode(STOP_MODE);
        }
    }

    public void onEvent(StoryService.StopReadingEvent event) {
        setMode(STOP_MODE);
    }

    @Override
    public void loadData(BaseVO dataObject) {
        // Before initView, cover is null and the call returns silently; other data types are
        // ignored as well.
        if (cover != null && dataObject instanceof StoryInfo) {
            StoryInfo storyInfo = (StoryInfo)dataObject;
            // The border is taken as the container's second child, so the layout must keep that
            // order.
            ImageView border = (ImageView) container.getChildAt(1);

            // A fresh LayoutParams replaces the cover's previous one, so margins from an earlier
            // item never carry over. Collections (type 2) get an extra top margin.
            FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            if(storyInfo.getType() == 2){
                border.setImageResource(R.drawable.listen_collection_border);
                lp1.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.story_margin_left), mContext.getResources().getDimensionPixelOffset(R.dimen.story_margin_top), 0, 0);
            } else {
                border.setImageResource(R.drawable.listen_single_border1);
                lp1.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.story_margin_left), 0, 0, 0);
            }
            cover.setLayoutParams(lp1);
            cover.setDefaultImageResId(R.drawable.books_two);
            cover.setImageUrl(((StoryInfo) dataObject).getCoverUrl(),mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size),mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size));
            this.storyInfo = (StoryInfo) dataObject;
        }
    }

    /**
     * Click filter that drops clicks arriving within MIN_CLICK_DELAY_TIME ms of the last accepted
     * one, timed separately for each listener instance.
     */
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        //如果没过这么多ms，不做处理
        public static final int MIN_CLICK_DELAY_TIME = 100;
        private long lastClickTime = 0;

        @Override
        public void onClickWithSound(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);
    }
}
