/*
 * Fills one list row of fixed video slots, which are the children of the layout's container.
 * bindData maps the i-th item onto the i-th child and hides children beyond the item count. Each
 * child's tag holds a VideoItemViewHolder, which is created on first use. The click listener reads
 * that tag to report CLICK_VIDEO with the bound item.
 */
package com.caldevio.kada.video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.utils.ImageLoader;
import com.caldevio.kada.main.utils.StringUtils;
import com.caldevio.kada.main.viewholders.DataViewHolder;
import com.caldevio.kada.main.vo.BaseModelListVO;

/**
 * 视频列表item
 */
public class VideoListHolder extends DataViewHolder<BaseModelListVO> {

    public static final int CLICK_VIDEO = 100;

    ViewGroup container;

    /**
     * Sizes in pixels, computed once in the constructor from the screen width.
     */
    int itemWidth;
    int itemCoverWidth;
    int coverHeight;


    public VideoListHolder() {
        int marginLeft = DensityUtils.dpToPx(15.0F);
        int marginRight = DensityUtils.dpToPx(15.0F);
        int horizontalGap= DensityUtils.dpToPx(10.0F);
        // Two columns fit between 15dp margins and a 10dp gap; with screenWidth 1080, dpToPx(15) =
        // 45 and dpToPx(10) = 30, this is (1080 - 45 - 45 - 30) / 2 = 480 px.
        itemWidth = (DensityUtils.screenWidth - marginLeft - marginRight - horizontalGap) / 2;
        itemCoverWidth = itemWidth * 4 / 5;
        // With itemWidth 480 this is 320 - 30 = 290; the 30 is raw pixels, not dp.
        coverHeight = itemWidth * 2 / 3  - 30;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_holder_video_list, parent, false);
        container = (ViewGroup)view.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            View cover = child.findViewById(R.id.cover);
            // The cover height is set once, when the view is created, not on each bind.
            cover.getLayoutParams().height = coverHeight;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Children whose items are not videos have a null tag, so clicking them
                    // reports nothing.
                    if (callback != null  && v.getTag() != null && v.getTag() instanceof VideoItemViewHolder) {
                        VideoItemViewHolder videoItemViewHolder = (VideoItemViewHolder)v.getTag();
                        callback.onItemEvent(CLICK_VIDEO, videoItemViewHolder.item);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void bindData(int position, BaseModelListVO data) {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Children past the end of the item list become INVISIBLE, so they keep their space in
            // the row.
            if (i < data.getItemList().size()) {
                VideoListItem item = (VideoListItem)data.getItemList().get(i);
                // Only type 1 is bound as a video. Other types clear the tag but stay visible with
                // their earlier content.
                if (1 == item.getType()) {
                    VideoItemViewHolder videoHolder;
                    // A holder stored in the tag is reused, so findViewById runs only once per
                    // child.
                    if (child.getTag() != null) {
                        videoHolder = (VideoItemViewHolder)child.getTag();
                    } else {
                        videoHolder = new VideoItemViewHolder(child);
                        child.setTag(videoHolder);
                    }
                    videoHolder.bind(item);
                } else {
                    child.setTag(null);
                }
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    static class VideoItemViewHolder {
        TextView nameView;
        SimpleDraweeView coverView;
        ImageView playButton;
        TextView clickCountView;
        VideoListItem item;

        public VideoItemViewHolder(View itemView) {
            nameView = (TextView)itemView.findViewById(R.id.name);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            playButton = (ImageView) itemView.findViewById(R.id.play_btn);
            clickCountView = (TextView)itemView.findViewById(R.id.click_count);
        }

        public void bind(VideoListItem item) {
            // The item's data must be a VideoInfo, or this cast throws.
            VideoInfo videoInfo= (VideoInfo)item.getData();

            this.item = item;
            clickCountView.setText(StringUtils.formatCount(videoInfo.getClickCount()));
            // Before the first layout pass these sizes are 0.
            int targetImageWidth = coverView.getWidth();
            int targetImageHeight = coverView.getHeight();
            nameView.setText(videoInfo.getName());
            ImageLoader.display(videoInfo.getCoverUrl(), coverView, targetImageWidth, targetImageHeight);
            nameView.setText(videoInfo.getName());

        }
    }
}
