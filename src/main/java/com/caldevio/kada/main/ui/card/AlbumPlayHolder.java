/*
 * Shows one story's cover and lays an animated visualizer over it while that story plays. bind
 * loads the cover and remembers the story. The holder is registered on the default EventBus from
 * construction until onDestroy, and start, pause and stop events are compared with the remembered
 * story to choose the state passed to setPlayingState.
 */
package com.caldevio.kada.main.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.core.service.ReadingHistorySyncService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.views.ScaleDraweeView;
import com.caldevio.kada.main.views.WaveformView;

import de.greenrobot.event.EventBus;

public class AlbumPlayHolder extends BaseHolder {

    View rootView;

    int coverSize;
    ScaleDraweeView cover;
    FrameLayout layout;

    StoryInfo story;

    WaveformView visualView;

    public AlbumPlayHolder(Context context) {
        super(context);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.album_play_layout, null);
        layout = findView(rootView, R.id.layout);
        cover = findView(rootView, R.id.cover);

        return rootView;
    }

    @Override
    public void bind(BaseVO vo) {
        // Nothing happens before createView has set cover or when vo is not a StoryInfo, and in
        // that case story keeps its earlier value.
        if (null != cover && vo instanceof StoryInfo) {
            String coverUrl = ((StoryInfo) vo).getCoverUrl();
            // The load is skipped when the URL remembered on the cover equals the new one, so
            // binding the same story again keeps the current image.
            if (cover.getTag(R.id.book_list_item_image_url) == null ||
                    !TextUtils.equals((String) cover.getTag(R.id.book_list_item_image_url), coverUrl)) {
                cover.setTag(R.id.book_list_item_image_url, coverUrl);
                ImageLoader.load(coverUrl, cover, coverSize, coverSize);
            }

            story = (StoryInfo)vo;
        }
    }

    // 1 shows and animates the visualizer, 2 freezes it, anything else hides it.
    public void setPlayingState(int playingState) {
        // Needs createView to have run, because layout is used without a null check. The
        // visualizer fills the layout, is added once, and is reused through
        // the tag.
        Object tag = layout.getTag(R.id.listen_visualview);
        if (tag != null && (tag instanceof WaveformView)) {
            visualView = (WaveformView) tag;
        } else {
            visualView = new WaveformView(context);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            visualView.setLayoutParams(layoutParams);
            visualView.setBackgroundResource(R.drawable.round_corner_visual_view);
            layout.addView(visualView);
            layout.setTag(R.id.listen_visualview, visualView);
        }

        if (playingState == 1) {
            visualView.setVisibility(View.VISIBLE);
            visualView.setDrawing(true);
        } else if (playingState == 2) {
            visualView.setDrawing(false);
        } else {
            visualView.setDrawing(false);
            // INVISIBLE rather than GONE keeps the visualizer in layout, so showing it again needs
            // no new layout pass.
            visualView.setVisibility(View.INVISIBLE);
        }
    }

    public void onEvent(ReadingHistorySyncService.PlayStartEvent playStartEvent) {
        // A start of this story animates the visualizer; a start of any other story, or any start
        // before bind, hides it.
        if (null != story && story.equals(playStartEvent.getStoryInfo())) {
            setPlayingState(1);
        } else {
            setPlayingState(3);
        }
    }
    public void onEvent(ReadingHistorySyncService.PlayPauseEvent playStartEvent) {
        // Pausing this story freezes the visualizer in place; pausing another story hides it.
        if (null != story && story.equals(playStartEvent.getStoryInfo())) {
            setPlayingState(2);
        } else {
            setPlayingState(3);
        }
    }

    /**
     * Stop hides the visualizer whichever story the event names.
     */
    public void onEvent(ReadingHistorySyncService.PlayStopEvent playStartEvent) {
        setPlayingState(3);
    }


}
