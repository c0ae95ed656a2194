/*
 * Shows one story cover and lays a visualizer overlay on it while that story is being read.
 * loadData sets the cover image and remembers the StoryInfo. The onEvent handlers compare each
 * reading event's story with it and call setMode. The holder registers with EventBus when
 * constructed and unregisters in recycle, and getlayout and getImage expose the container and
 * cover to callers.
 */
package com.caldevio.kada.ui.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.StoryService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.kada.main.views.VisualizerView;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

public class AlbumplayListViewHolder2 extends BaseViewHolder {
    FrameLayout container;
    View view;
    int mItemWidth;
    VisualizerView mVisualView;
    RoundedImageView cover;
    public final static int PLAY_MODE = 1;
    public final static int PAUSE_MODE = 2;
    public final static int STOP_MODE = 3;
    /**
     * Set by loadData; until then every event switches the overlay off.
     */
    StoryInfo storyInfo;

    public AlbumplayListViewHolder2(Context context) {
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
        view = View.inflate(mContext, R.layout.album_play_layout, null);
        container = (FrameLayout) getChildView(view, R.id.layout);
        cover = (RoundedImageView) getChildView(view, R.id.cover);
        return view;
    }


    public void setMode(int mode) {
        // The overlay is created on the first setMode call, whatever the mode, so even a first
        // stop event adds it in a hidden state. It is cached in the container's listen_visualview
        // tag for reuse.
        Object object = container.getTag(R.id.listen_visualview);
        if (object != null && object instanceof VisualizerView) {
            mVisualView = (VisualizerView) object;
        } else {
            mVisualView = new VisualizerView(mContext);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mVisualView.setLayoutParams(layoutParams);
            mVisualView.setBackgroundColor(mContext.getResources().getColor(R.color.alphablack));
            container.addView(mVisualView);
            container.setTag(R.id.listen_visualview, mVisualView);
        }
        if (mode == PLAY_MODE) {
            mVisualView.setVisibility(View.VISIBLE);
            mVisualView.setDrawing(true);
        } else if (mode == PAUSE_MODE) {
            // Pause stops the drawing but keeps the overlay's visibility, so a paused story's
            // cover stays dimmed.
            mVisualView.setDrawing(false);
        } else {
            mVisualView.setDrawing(false);
            // INVISIBLE keeps the overlay's layout space, unlike GONE.
            mVisualView.setVisibility(View.INVISIBLE);
        }

    }

    public void onEvent(StoryService.StartReadingEvent event) {
        if (storyInfo != null) {
            // Matching uses StoryInfo.equals, so a start event for any other story hides this
            // overlay.
            if (storyInfo.equals(event.getStoryInfo())) {
                setMode(PLAY_MODE);
            } else {
                setMode(STOP_MODE);
            }
        } else {
            setMode(STOP_MODE);
        }
    }

    public void onEvent(StoryService.PauseReadingEvent event) {
        if (storyInfo != null) {
            // A pause for another story also hides this overlay, so only the paused story's cover
            // stays dimmed.
            if (storyInfo.equals(event.getStoryInfo())) {
                setMode(PAUSE_MODE);
            } else {
                setMode(STOP_MODE);
            }
        } else {
            setMode(STOP_MODE);
        }
    }

    public void onEvent(StoryService.StopReadingEvent event) {
        setMode(STOP_MODE);
    }


    @Override
    public void loadData(BaseVO vo) {
        // Other value types are ignored and the previous cover and storyInfo stay in place. Before
        // initView, cover is null and nothing happens.
        if (cover != null && vo instanceof StoryInfo) {
            cover.setDefaultImageResId(R.drawable.books_two);
            cover.setImageUrl(((StoryInfo) vo).getCoverUrl(),
                    (int) mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size),
                    (int) mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size));
            storyInfo = (StoryInfo) vo;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Replaces the cover's layout params with full-size ones shifted right by
            // story_margin_left.
            layoutParams.setMargins(mContext.getResources().getDimensionPixelOffset(R.dimen.story_margin_left), 0, 0, 0);
            cover.setLayoutParams(layoutParams);
        }
    }


    public FrameLayout getlayout() {
        return container;
    }

    public RoundedImageView getImage() {
        return cover;
    }


    // Ignores clicks that follow the previous one within MIN_CLICK_DELAY_TIME ms.
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        public static final int MIN_CLICK_DELAY_TIME = 100;
        private long lastClickTime = 0;

        public void onClickWithSound(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();

            // With the 100 ms window, a click 50 ms after the last accepted one is dropped.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {

                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);

    }

}
