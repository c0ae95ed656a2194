/*
 * Draws the overlay shown when a video ends: a six-frame countdown to the next video, an optional
 * horizontal list of recommended videos and a replay button. setupRecommend loads the list, fills
 * pendingIcons and shows the first frame. Each time TickCountImageView reports that a frame has
 * ended, the next frame is posted, and once none remain the NextVideoListener hears that the
 * countdown finished. Tapping a recommendation or calling stopCountdown cancels the pending frame
 * and detaches the tick listener. showPlayEnd hides the countdown view, which also halts further
 * frames because every step checks that view's visibility.
 */
package com.caldevio.kada.video;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.adapter.AdapterHelper;
import com.base.adapter.QuickAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.DensityUtils;
import com.caldevio.kada.main.utils.TrackingUtils;
import com.caldevio.kada.main.views.HorizontialListView;
import com.caldevio.kada.main.views.animation.PulseAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class VideoRecommendPageView extends FrameLayout implements Handler.Callback {
    View nextAnimContainer;
    View tickCountContainer;
    TickCountImageView tickCountView;
    HorizontialListView recommendListView;
    RecommendAdapter adapter;
    View rootView;
    View recommendListTitle;

    /**
     * Countdown frame drawables still to show, always taken from index 0; setupRecommend refills
     * it with six.
     */
    volatile ArrayList<Integer> pendingIcons = new ArrayList<Integer>();
    /**
     * Most recent frame step posted to tickCountView, kept so that a restart or stop can remove
     * it.
     */
    Runnable nextFrameRunnable;
    Context context;

    NextVideoListener nextVideoListener;
    List<VideoListItem> items;

    public VideoRecommendPageView(Context context) {
        this(context, null);
    }

    public VideoRecommendPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoRecommendPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }

    /**
     * Inflates the layout into this view, with the list and its title hidden until
     * setRecommendVisible finds items.
     */
    void initViews(){
        rootView = LayoutInflater.from(context).inflate(R.layout.video_play_recommend_layout, this);
        nextAnimContainer = findViewById(R.id.next_anim_container);
        recommendListView = (HorizontialListView)findViewById(R.id.recommend_listview);
        recommendListView.setVisibility(GONE);
        tickCountContainer = findViewById(R.id.tick_count_container);
        tickCountView = (TickCountImageView)findViewById(R.id.tick_count);
        recommendListTitle = findViewById(R.id.recommend_list_title);
        recommendListTitle.setVisibility(GONE);


        findViewById(R.id.replay_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(replayListener != null){
                    replayListener.onReplay();
                }
            }
        });

        adapter = new RecommendAdapter(context);
        recommendListView.setAdapter(adapter);

        int left_right_padding = DensityUtils.dip2px(15);
        int middle_spacing = DensityUtils.dip2px(10);
        int countPerPage = 2;
        // Two items fit per screen. At 2 px per dp on a 1080 px screen, each is (1080-30-30-20)/2
        // = 500 px wide and 333 px high, so the list is 333+32 = 365 px tall.
        int itemWidth = (DensityUtils.screenWidth - left_right_padding-left_right_padding-middle_spacing) / countPerPage;
        int itemHeight = itemWidth*2 / 3;
        recommendListView.getLayoutParams().height = itemHeight + DensityUtils.dip2px(16);
        recommendListView.setOnItemClickListener(new KaDaApplication.SimpleItemClickListener(){
            @Override
            public void onItemClicked(AdapterView<?> adapterView, final View view, final int position, long l) {
                ViewHelper.setPivotY(view, 0.5f);
                ViewHelper.setPivotX(view, 0.5f);
                PulseAnimator pulse = new PulseAnimator(0.8f);
                pulse.setDuration(100).prepare(view).start();
                // Selection waits until the pulse ends and acts only on type-1 items. The
                // countdown is stopped first, so it cannot also fire onCountdownFinished.
                pulse.addAnimatorListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        VideoListItem item = adapter.getItem(position);
                        if(item != null && item.getType() == 1 && nextVideoListener != null){
                            stopCountdown();
                            nextVideoListener.onVideoSelected((VideoInfo)item.getData());
                        }
                    }
                });
                // Tracking runs at tap time, before the animation ends, with the list position as
                // its value.
                UserHabitService.getInstance().track(
                        UserHabitService.newUserHabit(position+"", "click_Recommendvideo_pos", TrackingUtils.getTimestamp()));

            }
        });

    }

    /**
     * Showing requires items: with a null or empty list only the white background appears. Hiding
     * always hides both views and makes the background transparent.
     */
    public void setRecommendVisible(boolean visible){
        if(visible){
            if(items!=null&&items.size()>0){
                recommendListView.setVisibility(VISIBLE);
                recommendListTitle.setVisibility(View.VISIBLE);
            }
            rootView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        }else{
            recommendListView.setVisibility(View.GONE);
            recommendListTitle.setVisibility(View.GONE);
            rootView.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
        }
    }

    ReplayListener replayListener;

    /**
     * Hiding tickCountView stops any frame still posted, since each step requires the view to be
     * VISIBLE, and it also prevents onCountdownFinished from firing.
     */
    public void showPlayEnd(ReplayListener replayListener){
        tickCountContainer.setBackgroundResource(R.drawable.video_playend_anim_bg_end);
        tickCountView.setVisibility(View.INVISIBLE);
        this.replayListener = replayListener;

        ((TextView)this.findViewById(R.id.video_name)).setVisibility(View.INVISIBLE);
    }


    /**
     * title must not be null, because its length sets the span range. Calling this again restarts
     * the countdown from the first frame with new listeners and items.
     */
    public void setupRecommend(String title, List<VideoListItem> items, final NextVideoListener nextVideoListener, final ReplayListener replayListener){
        this.nextVideoListener = nextVideoListener;
        this.replayListener = replayListener;
        this.items = items;

        adapter.clear();
        if(items != null){
            adapter.addAll(items);
        }
        adapter.notifyDataSetChanged();

        tickCountContainer.setBackgroundResource(R.drawable.video_playend_anim_bg);
        tickCountView.setVisibility(View.VISIBLE);
        pendingIcons.clear();
        pendingIcons.add(R.drawable.video_play_next_6);
        pendingIcons.add(R.drawable.video_play_next_5);
        pendingIcons.add(R.drawable.video_play_next_4);
        pendingIcons.add(R.drawable.video_play_next_3);
        pendingIcons.add(R.drawable.video_play_next_2);
        pendingIcons.add(R.drawable.video_play_next_1);

        TextView titleView = (TextView)this.findViewById(R.id.video_name);
        titleView.setVisibility(VISIBLE);

        String prefix = "接下来播放: " ;
        SpannableString nextTip = new SpannableString(prefix+title);
        // Only the title part gets the 16 sp size. The prefix is 7 characters long, so for the
        // title "Abc" the span covers indices 7 to 10.
        nextTip.setSpan(new AbsoluteSizeSpan(DensityUtils.sp2px(16)),nextTip.length()-title.length(),nextTip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(nextTip, TextView.BufferType.SPANNABLE);

        // Removes a frame step left over from an earlier countdown before the new listener is
        // installed.
        tickCountView.removeCallbacks(nextFrameRunnable);
        tickCountView.setListener(new TickCountImageView.TickListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onEnd() {
                // Each finished frame posts the next one instead of showing it inside the
                // callback. The posted step re-checks the list and visibility, since stopCountdown
                // or showPlayEnd may have run in between.
                if (pendingIcons.size() > 0) {
                    tickCountView.post(nextFrameRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (pendingIcons.size() > 0 && tickCountView.getVisibility() == View.VISIBLE) {
                                // The second argument is true only for the last frame, when a
                                // single drawable remains.
                                tickCountView.showDrawable(pendingIcons.get(0), pendingIcons.size() == 1);
                                pendingIcons.remove(0);
                            }
                        }
                    });
                } else {
                    // Reached after the last frame ends; a hidden tick view or a missing listener
                    // suppresses the finish event.
                    if (tickCountView.getVisibility() == View.VISIBLE && nextVideoListener != null) {
                        nextVideoListener.onCountdownFinished();
                    }
                }
            }
        });
        // Shows the first frame at once and leaves five pending, so the tick listener drives the
        // remaining steps.
        tickCountView.showDrawable(pendingIcons.get(0), pendingIcons.size() == 1);
        pendingIcons.remove(0);
    }

    /**
     * Removes the posted step, detaches the listener so a finishing frame triggers nothing, then
     * cancels the running animation.
     */
    public void stopCountdown(){
        tickCountView.removeCallbacks(nextFrameRunnable);
        tickCountView.setListener(null);
        tickCountView.cancelAnimation();
    }

    /**
     * Binds VideoListItem entries to cover-and-name cells; the sizes repeat the page's
     * two-per-screen calculation.
     */
    public static class RecommendAdapter extends QuickAdapter<VideoListItem> {
        int itemHeight;
        int itemWidth;
        int imageHeight;

        public RecommendAdapter(Context context) {
            super(context, R.layout.view_holder_video_hor_list_item);
            int left_right_padding = DensityUtils.dip2px(15);
            int middle_spacing = DensityUtils.dip2px(10);
            int countPerPage = 2;
            itemWidth = (DensityUtils.screenWidth - left_right_padding-left_right_padding-middle_spacing) / countPerPage;
            itemHeight = itemWidth*2 / 3;
            imageHeight = itemWidth*2 / 3 - 30;
        }

        @Override
        protected void convert(AdapterHelper viewHolder, VideoListItem data) {
            // The cast requires every item in this adapter to carry a VideoInfo.
            VideoInfo info = (VideoInfo)data.getData();

            // Each cell is 10 dp wider than the computed item width, for example 500 + 20 = 520 px
            // at 2 px per dp.
            viewHolder.getConvertView().getLayoutParams().width = itemWidth+ DensityUtils.dip2px(10);
            TextView textView = (TextView) viewHolder.getView(R.id.name);
            textView.setText(info.getName());
            SimpleDraweeView imageView = (SimpleDraweeView) viewHolder.getView(R.id.cover);
            int imageWidth = imageView.getWidth();
            int imageHeight = imageView.getHeight();
            ResizeOptions resizeOption = null;

            // ResizeOptions is passed only once the image view has been measured; on a bind before
            // layout both sizes are 0, so the request carries none.
            if(imageWidth != 0 && imageHeight != 0){
                resizeOption = new ResizeOptions(imageWidth, imageHeight);
            }

            String coverUrl = info.getCoverUrl();
            // A null cover URL leaves the view's current controller unchanged.
            if(coverUrl != null) {
                ImageRequest request = null;
                request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(coverUrl))
                        .setProgressiveRenderingEnabled(true)
                        .setResizeOptions(resizeOption)
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder().setImageRequest(request).build();
                imageView.setController(controller);
            }
        }
    }


    public interface NextVideoListener {
        void onVideoSelected(VideoInfo info);
        void onCountdownFinished();
    }

    public interface ReplayListener {
        void onReplay();
    }
}
