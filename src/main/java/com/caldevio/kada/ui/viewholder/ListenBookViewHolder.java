/*
 * Shows one listening-book cover with a play button that plays or stops the book and spins the
 * cover while it plays. loadData sets the cover image and keeps the StoryInfo as a cover tag,
 * which the play button reads. The button, startAnim and stopAnim all share one rotation animator,
 * built the first time it is needed and cached in another cover tag. The button's selected state
 * records whether the book is playing, so each tap switches between posting a start event and a
 * stop event. startAnim and stopAnim only change the visuals and post no events.
 */
package com.caldevio.kada.ui.viewholder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.StoryInfo;
import com.caldevio.kada.R;
import com.caldevio.kada.ui.activity.ListenActivity;
import com.caldevio.kada.main.views.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ListenBookViewHolder extends BaseViewHolder {

    private ImageView mPlayBtn;

    private RoundedImageView cover;

    public ListenBookViewHolder(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        View layout = View.inflate(mContext, R.layout.listen_book_item, null);
        cover = (RoundedImageView) layout.findViewById(R.id.listen_cover);
        mPlayBtn = (ImageView) layout.findViewById(R.id.play_cover);
        mPlayBtn.setOnClickListener(new KaDaApplication.OnClickWithSound() {
            @Override
            public void onClickWithSound(View view) {
                final StoryInfo storyInfo = (StoryInfo)(cover.getTag(R.id.listen_list_book_info));
                // Taps are ignored until loadData has tagged a StoryInfo, and also when its id is
                // 0.
                if (mPlayBtn == null || storyInfo == null || storyInfo.getId() == 0) {
                    return;
                }
                final ValueAnimator coverAnimator;
                // Reuses the cached animator so start and stop always act on the same animation.
                if (cover.getTag(R.id.listen_book_index_anim_listener) != null && cover.getTag(R.id.listen_book_index_anim_listener) instanceof ValueAnimator) {
                    coverAnimator = (ValueAnimator) cover.getTag(R.id.listen_book_index_anim_listener);
                } else {
                    // One full turn every 10 seconds at even speed, repeating until stopped.
                    coverAnimator = ObjectAnimator.ofFloat(cover, "rotation", 0, 360);
                    coverAnimator.setRepeatCount(ValueAnimator.INFINITE);
                    coverAnimator.setDuration(10*1000l);
                    coverAnimator.setInterpolator(new LinearInterpolator());
                    cover.setTag(R.id.listen_book_index_anim_listener, coverAnimator);
                }
                // Unselected means idle, so this tap starts playback; the isRunning check keeps a
                // running spin from restarting at 0 degrees.
                if (!mPlayBtn.isSelected()) {
                    mPlayBtn.setSelected(true);
                    if (!coverAnimator.isRunning()) {
                        coverAnimator.start();
                    }
                    EventBus.getDefault().post(new ListenActivity.StartListenBookEvent(storyInfo));
                } else {
                    mPlayBtn.setSelected(false);
                    // cancel leaves the cover at whatever angle it had reached.
                    coverAnimator.cancel();
                    EventBus.getDefault().post(new ListenActivity.StopListenBookEvent());
                }
            }
        });
        return layout;
    }

    @Override
    public void loadData(BaseVO originalData) {
        if (originalData != null && originalData instanceof StoryInfo) {
            StoryInfo book = (StoryInfo) originalData;
            if (book.getCoverUrl() != null) {
                // Fade-in is turned off before the network image loads.
                cover.setFadeIn(false);
                cover.setImageUrl(book.getCoverUrl(), mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size), mContext.getResources().getDimensionPixelSize(R.dimen.story_list_item_size));
            } else {
                cover.setImageBitmap(null);
                cover.setImageResource(R.drawable.default_cover);
            }
            cover.setVisibility(View.VISIBLE);
            // Stores the book for the play button's click handler.
            cover.setTag(R.id.listen_list_book_info, book);
        }
    }

    /**
     * The list form is not used by this holder and does nothing.
     */
    @Override
    public void loadData(List<BaseVO> datalist) {

    }

    /**
     * Needs initView first, since it uses mPlayBtn and cover; it makes the button and spin show
     * playing without posting a start event.
     */
    public void startAnim() {
        mPlayBtn.setSelected(true);
        ValueAnimator coverAnimator;
        if (cover.getTag(R.id.listen_book_index_anim_listener) != null && cover.getTag(R.id.listen_book_index_anim_listener) instanceof ValueAnimator) {
            coverAnimator = (ValueAnimator) cover.getTag(R.id.listen_book_index_anim_listener);
        } else {
            coverAnimator = ObjectAnimator.ofFloat(cover, "rotation", 0, 360);
            coverAnimator.setRepeatCount(ValueAnimator.INFINITE);
            coverAnimator.setDuration(10*1000l);
            coverAnimator.setInterpolator(new LinearInterpolator());
            cover.setTag(R.id.listen_book_index_anim_listener, coverAnimator);
        }
        if (!coverAnimator.isRunning()) {
            coverAnimator.start();
        }
    }

    /**
     * Like startAnim, it needs initView first and posts no event.
     */
    public void stopAnim() {
        mPlayBtn.setSelected(false);
        ValueAnimator coverAnimator;
        if (cover.getTag(R.id.listen_book_index_anim_listener) != null && cover.getTag(R.id.listen_book_index_anim_listener) instanceof ValueAnimator) {
            coverAnimator = (ValueAnimator) cover.getTag(R.id.listen_book_index_anim_listener);
        } else {
            coverAnimator = ObjectAnimator.ofFloat(cover, "rotation", 0, 360);
            coverAnimator.setRepeatCount(ValueAnimator.INFINITE);
            coverAnimator.setDuration(10*1000l);
            coverAnimator.setInterpolator(new LinearInterpolator());
            cover.setTag(R.id.listen_book_index_anim_listener, coverAnimator);
        }
        // Unlike the button's cancel, end jumps to the final value of 360 degrees, so the cover
        // settles upright.
        coverAnimator.end();
    }
}
