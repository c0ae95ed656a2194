/*
 * Shows a row of up to three book covers sized from the shorter screen side, and turns a cover
 * click into an open-book event. initView sizes each slot, writes the row and cover heights into
 * static fields and wires the click handler. loadData stores each BookInfo as a tag on its slot,
 * and the handler reads it back later. A click plays a short scale animation; when it ends, the
 * book is saved locally and a reading event is posted with the cover's screen position, width and
 * image.
 */
package com.caldevio.kada.ui.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caldevio.KaDaApplication;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.model.BookInfo;
import com.caldevio.core.service.BookService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.ui.activity.CateBookListActivity;
import com.caldevio.kada.ui.tabfragment.MainFragment;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.utils.ScreenUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CateBookListViewHolder extends BaseViewHolder {

    ViewGroup container;
    View view;
    int mItemWidth;
    /**
     * Row height in pixels (slot width plus the item layout height), written by initView. It is
     * static, so every instance shares the value last written.
     */
    public static float height = 0;

    /**
     * Chooses the event posted on click: MainFragment's event when true, CateBookListActivity's
     * otherwise. It is static and shared by all instances, so callers set it before clicks happen.
     */
    public static boolean isInMainActivity = true;
    /**
     * Cover side length in pixels from the most recent initView call, shared by all instances.
     */
    public static float cover_height ;

    public CateBookListViewHolder(Context mContext) {
        super(mContext);
        int layoutLeftMargin = (int) mContext.getResources().getDimension(R.dimen.grid_view_item_margin_left);
        int layoutRightMargin = (int) mContext.getResources().getDimension(R.dimen.grid_view_item_margin_right);
        int viewLeftMargin = (int) mContext.getResources().getDimension(R.dimen.view_margin_left);
        int viewRightMargin = (int) mContext.getResources().getDimension(R.dimen.view_margin_right);
        int gap = (int) mContext.getResources().getDimension(R.dimen.grid_view_spacing);
        // Using the shorter screen side keeps the slot width the same in portrait and landscape.
        int screenWidth = ScreenUtil.getScreenSize(mContext).x < ScreenUtil.getScreenSize(mContext).y ? ScreenUtil.getScreenSize(mContext).x : ScreenUtil.getScreenSize(mContext).y;
        // Integer division drops the remainder. A shorter side of 1080 with margins totalling 80
        // and a 12 px gap gives (1080 - 80 - 24) / 3 = 325.
        mItemWidth = (screenWidth - layoutLeftMargin - layoutRightMargin - 2 * gap - viewLeftMargin - viewRightMargin) / 3;

    }

    @Override
    public View initView() {
        view = View.inflate(mContext, R.layout.cate_book_list_layout, null);
        container = (ViewGroup) getChildView(view, R.id.container);
        height = mItemWidth + mContext.getResources().getDimension(R.dimen.grid_view_item_layout_height);
        // Set to the same value as height, so the row fits a square slot plus the extra layout
        // height.
        container.getLayoutParams().height = (int) (mItemWidth + mContext.getResources().getDimension(R.dimen.grid_view_item_layout_height));
        for (int i = 0; i < container.getChildCount(); i++) {
            final FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
            final RoundedImageView cover = (RoundedImageView) frameLayout.getChildAt(0);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) cover.getLayoutParams();
            layoutParams.width = mItemWidth;
            layoutParams.height = mItemWidth;
            // The cover is inset on both sides by the background margin. With a 325 px slot and a
            // 10 px margin, the cover is 305 px square.
            layoutParams1.width = mItemWidth - 2 * (int) mContext.getResources().getDimension(R.dimen.grid_view_background_margin_left);
            layoutParams1.height = mItemWidth - 2 * (int) mContext.getResources().getDimension(R.dimen.grid_view_background_margin_left);
            cover_height = layoutParams1.height ;
            if ((i + 1) % 3 == 0) {
                layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER;
                // The right-hand slot gets the right margin on both sides, the left slot gets only
                // a left margin and the middle slot none.
                layoutParams.leftMargin = layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.grid_view_item_margin_right);
            } else if ((i + 1) % 3 == 1) {
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER;
                layoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen.grid_view_item_margin_left);
            } else {
                layoutParams.gravity = Gravity.CENTER;
            }
            frameLayout.setLayoutParams(layoutParams);
            cover.setLayoutParams(layoutParams1);
            // The listener is set on the slot itself, so v in the handler is the slot whose tag
            // loadData set.
            frameLayout.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(final View v) {
                    final int[] location = new int[2];
                    // The screen position is read before the animation starts, so it reflects the
                    // unscaled cover.
                    cover.getLocationOnScreen(location);
                    frameLayout.setPivotX(0.5f);
                    frameLayout.setPivotY(0.5f);
                    ScaleAnimator animator = new ScaleAnimator(0.8f);
                    // Shrinks the slot toward 0.8 over 100 ms. The book is saved and the event
                    // posted only in the listener below, after the animation ends.
                    animator.setTarget(frameLayout).setDuration(100).animate();
                    animator.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            KaDaApplication.getInstance().setBitmapList(null);
                            if(cover.getDrawable() == null){
                                List<Bitmap> bitmapList = KaDaApplication.getInstance().getBitmapList();
                                if(bitmapList == null){
                                    bitmapList = new ArrayList<Bitmap>();
                                }
                                Drawable drawable = mContext.getResources().getDrawable(R.drawable.default_cover);
                                if(drawable != null && drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null){
                                    bitmapList.add(((BitmapDrawable) drawable).getBitmap());
                                }
                            }
                            BookService.saveBookInfoToLocal((BookInfo) v.getTag(R.id.home_list_book_info));
                            if(isInMainActivity){
                                // When the cover has no image yet, the slot's background is sent
                                // instead as the drawable for the receiver to show.
                                MainFragment.DoReadingBookEvent event = new MainFragment.DoReadingBookEvent((BookInfo) v.getTag(R.id.home_list_book_info), cover.getWidth(), location[0], location[1],cover.getDrawable() == null ? frameLayout.getBackground() : cover.getDrawable());
                                EventBus.getDefault().post(event);
                            }else{
                                CateBookListActivity.CateBookListReadEvent event = new CateBookListActivity.CateBookListReadEvent((BookInfo) v.getTag(R.id.home_list_book_info), cover.getWidth(), location[0], location[1],cover.getDrawable() == null ? frameLayout.getBackground() : cover.getDrawable());
                                EventBus.getDefault().post(event);
                            }

                        }
                    });
                }
            });

        }

        return view;
    }

    /**
     * Moves every slot from mTranslationHeight pixels off its place back to 0 over one second; all
     * slots start at the same time.
     */
    public void startAnim(float mTranslationHeight){
        for(int i = 0 ; i < container.getChildCount(); i++){
            FrameLayout frameLayout = (FrameLayout) container.getChildAt(i);
            ValueAnimator animator = ObjectAnimator.ofFloat(frameLayout, "translationY", mTranslationHeight, 0f);
            animator.setDuration(1000);
            animator.start();
        }
    }

    @Override
    public void loadData(BaseVO vo) {

    }

    @Override
    public void loadData(List<BaseVO> list) {
        // Overwritten whenever the list has items. A null or empty list skips everything below,
        // and the slots keep their previous books and tags.
        int fristSize =3;
        if(list != null && list.size() > 0){
            fristSize = list.size() > 3 ? 3 : list.size();
            for(int i = 0; i < fristSize; i++){
                // Each of the first three items must be a BookInfo, or the cast throws
                // ClassCastException.
                BookInfo bookInfo = (BookInfo) list.get(i);
                FrameLayout layout = (FrameLayout) container.getChildAt(i);
                layout.setVisibility(View.VISIBLE);
                RoundedImageView roundedImageView = (RoundedImageView) layout.getChildAt(0);
                roundedImageView.setImageUrl(bookInfo.getCoverUrl(),
                        (int) mContext.getResources().getDimensionPixelSize(R.dimen.book_list_item_size),
                        (int) mContext.getResources().getDimensionPixelSize(R.dimen.book_list_item_size));
                layout.setVisibility(View.VISIBLE);
                // The click handler reads this tag back from v when the slot is tapped.
                layout.setTag(R.id.home_list_book_info, bookInfo);

            }

            // Slots past the shown items are cleared, hidden and untagged; for example, two books
            // hide slot 2.
            for(int i = fristSize; i < container.getChildCount(); i++){
                FrameLayout layout = (FrameLayout) container.getChildAt(i);
                RoundedImageView roundedImageView = (RoundedImageView) layout.getChildAt(0);
                roundedImageView.setImageBitmap(null);
                layout.setVisibility(View.GONE);
                layout.setTag(R.id.home_list_book_info, null);
            }
        }

    }

    // Ignores clicks that follow the previous one within MIN_CLICK_DELAY_TIME ms.
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        /**
         * A 1000 ms window. Each slot has its own listener and lastClickTime, so each slot accepts
         * at most one click per second.
         */
        public static final int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime = 0;

        public void onClickWithSound(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();

            // The first click always passes because lastClickTime starts at 0.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {

                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }

        public abstract void onNoDoubleClick(View v);

    }
}
