/*
 * Shows a one-row strip of up to three reading-history book covers, sized so that three items fit
 * across the screen's shorter side. The constructor works out the item width. initView sizes and
 * places each child of the inflated container and gives it a debounced click handler. loadData
 * fills or hides those children and stores each ReadingHistory as a view tag, which the click
 * handler reads later. A click shrinks the tapped item, passes a cover bitmap to the application,
 * records the click and opens playback at the book's saved page.
 */
package com.caldevio.kada.ui.viewholder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.caldevio.KaDaApplication;
import com.caldevio.core.db.generator.ReadingHistory;
import com.caldevio.core.model.BaseVO;
import com.caldevio.core.service.UserHabitService;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.animator.ScaleAnimator;
import com.caldevio.kada.playback.PlaybackActivity;
import com.caldevio.kada.ui.activity.TabActivity;
import com.caldevio.kada.main.views.RoundedDrawable;
import com.caldevio.kada.main.views.RoundedImageView;
import com.caldevio.utils.ScreenUtil;
import com.caldevio.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HistoryBookListViewHolder extends BaseViewHolder {
    /**
     * Static, so all instances share it; initView sets it to the item width plus the item layout
     * height dimension, and the latest call wins.
     */
    public static float height;
    /**
     * Static cover edge length in pixels, last written by initView.
     */
    public static float cover_height;
    View view;
    int mItemWidth;
    ViewGroup container;

    public HistoryBookListViewHolder(Context context) {
        super(context);
        int mGridItemMarginLeft = (int)mContext.getResources().getDimension(R.dimen.grid_view_item_margin_left);
        int mGridItemMarginRight=(int)mContext.getResources().getDimension(R.dimen.grid_view_item_margin_right);
        int mViewMarginLeft=(int)mContext.getResources().getDimension(R.dimen.view_margin_left);
        int mViewMarginRight=(int)mContext.getResources().getDimension(R.dimen.view_margin_right);
        int mGridSpacing=(int)mContext.getResources().getDimension(R.dimen.grid_view_spacing);

        // Takes the shorter screen side so the width matches in either orientation, then removes
        // the outer margins and the two gaps between the three columns; e.g. a 1080 side with
        // margins 20, 20, 30, 30 and spacing 15 leaves 1080-20-20-60-30-30 = 920.
        mItemWidth =(ScreenUtil.getScreenSize(mContext).x<ScreenUtil.getScreenSize(mContext).y ? ScreenUtil.getScreenSize(mContext).x:ScreenUtil.getScreenSize(mContext).y) -mGridItemMarginLeft -mGridItemMarginRight-2*mGridSpacing -mViewMarginLeft-mViewMarginRight;
        // Integer division drops the remainder, e.g. 920 / 3 = 306 pixels per item.
        mItemWidth /= 3;
    }

    @Override
    public View initView() {
        view = View.inflate(mContext, R.layout.cate_book_list_layout, null);
        container = (ViewGroup) getChildView(view, R.id.container);
        height=mItemWidth+mContext.getResources().getDimension(R.dimen.grid_view_item_layout_height);
        // Same value as height, but truncated to whole pixels for the layout.
        container.getLayoutParams().height=(int)(mItemWidth+mContext.getResources().getDimension(R.dimen.grid_view_item_layout_height));
        // Each child is expected to be a FrameLayout whose first child is the RoundedImageView;
        // the item is a square of mItemWidth and the cover is inset by the background margin on
        // each side.
        for (int i = 0; i < container.getChildCount(); i++) {
            FrameLayout item = (FrameLayout) container.getChildAt(i);
            final RoundedImageView cover = (RoundedImageView) item.getChildAt(0);
            FrameLayout.LayoutParams itemParams = (FrameLayout.LayoutParams)item.getLayoutParams();
            FrameLayout.LayoutParams coverParams = (FrameLayout.LayoutParams)cover.getLayoutParams();
            itemParams.width = mItemWidth;
            itemParams.height = mItemWidth;
            coverParams.width = mItemWidth-(int)mContext.getResources().getDimension(R.dimen.grid_view_background_margin_left)*2;
            cover_height=coverParams.height=mItemWidth-(int)mContext.getResources().getDimension(R.dimen.grid_view_background_margin_left)*2;
            // Column is chosen by position: i=0 gives 1%3==1 and sticks left, i=2 gives 3%3==0 and
            // sticks right, i=1 falls through to the centre.
            if ((i + 1) % 3 == 0) {
                itemParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT ;
                itemParams.leftMargin = itemParams.rightMargin = (int)mContext.getResources().getDimension(R.dimen.grid_view_item_margin_right);
            } else if ((i + 1) % 3 == 1) {
                itemParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                itemParams.leftMargin = (int)mContext.getResources().getDimension(R.dimen.grid_view_item_margin_left);
            } else {
                itemParams.gravity = Gravity.CENTER;
            }
            item.setLayoutParams(itemParams);
            cover.setLayoutParams(coverParams);
            item.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(final View v) {
// 点击封面按钮
                    final int[] location = new int[2];
                    // Read at click time, before the scale animation runs, so the playback
                    // transition starts from the cover's unscaled on-screen position.
                    cover.getLocationOnScreen(location);
                    item.setPivotX(0.5f);
                    item.setPivotY(0.5f);
                    ScaleAnimator scaleAnimator = new ScaleAnimator(0.8f);
                    scaleAnimator.setTarget(item).setDuration(100).animate();
                    scaleAnimator.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // With no cover image yet, the default book bitmap is appended to
                            // whatever list the application already holds; otherwise the list is
                            // replaced by the cover's single source bitmap.
                            if (cover.getDrawable() == null) {
                                List<Bitmap> bitmapList = KaDaApplication.getInstance().getBitmapList();
                                if (bitmapList == null) {
                                    bitmapList = new ArrayList<Bitmap>();
                                }
                                //设置默认图片
                                Drawable drawableDefault = mContext.getResources().getDrawable(R.drawable.books_two);
                                if(drawableDefault!=null&&drawableDefault instanceof BitmapDrawable&&((BitmapDrawable)drawableDefault).getBitmap()!=null){
                                    bitmapList.add(((BitmapDrawable)drawableDefault).getBitmap());
                                }
                                KaDaApplication.getInstance().setBitmapList(bitmapList);
                            } else {
                                List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                                // Assumes any drawable set on the cover is a RoundedDrawable.
                                bitmapList.add(((RoundedDrawable) cover.getDrawable()).getSourceBitmap());
                                KaDaApplication.getInstance().setBitmapList(bitmapList);
                            }
                            // The ReadingHistory tag comes from loadData; the book id is turned
                            // into a string for the habit record.
                            UserHabitService.getInstance().track(UserHabitService.newUserHabit(""+((ReadingHistory) v.getTag(R.id.home_list_book_info)).getBookId(),
                                    "clickheadreadinglist", TimeUtil.currentTime()));

                            // Passes the cover's screen x, y and width so playback can animate
                            // from where the cover sits.
                            PlaybackActivity.BookLocation bookLocation = new PlaybackActivity.BookLocation(location[0], location[1], cover.getWidth(), (((ReadingHistory) v.getTag(R.id.home_list_book_info))).getCoverUrl());
                            // Opens at the saved page; the cast that follows needs mContext to be
                            // a TabActivity, and passing 0, 0 turns off the default window
                            // transition.
                            PlaybackActivity.startActivity(mContext, (int) ((ReadingHistory) v.getTag(R.id.home_list_book_info)).getBookId(), (((ReadingHistory) v.getTag(R.id.home_list_book_info))).getCoverUrl(), ((ReadingHistory) v.getTag(R.id.home_list_book_info)).getReadCurrentPage().intValue(), bookLocation);
                            ((TabActivity) mContext).overridePendingTransition(0, 0);
                        }
                    });

                }

            });
        }

        return view;
    }


    /**
     * The single-item form is not used by this strip and does nothing.
     */
    @Override
    public void loadData(BaseVO originalData) {

    }

    @Override
    public void loadData(List<BaseVO> originalData) {
        // A null or empty list returns early and leaves the previous covers and tags as they were.
        if (originalData != null && originalData.size() > 0) {
            // At most three books are shown; e.g. five entries show the first three, and two
            // entries show two.
            int showCount = 3;
            if (originalData.size() <= 3) {
                showCount = originalData.size();
            }
            for (int i = 0; i < showCount; i++) {
                ReadingHistory book = (ReadingHistory) originalData.get(i);
                FrameLayout item = (FrameLayout) container.getChildAt(i);
                item.setVisibility(View.VISIBLE);
                RoundedImageView cover = (RoundedImageView) item.getChildAt(0);
                cover.setImageUrl(book.getCoverUrl(), mContext.getResources().getDimensionPixelSize(R.dimen.book_list_item_size), mContext.getResources().getDimensionPixelSize(R.dimen.book_list_item_size));
                item.setVisibility(View.VISIBLE);
                // This tag is the only link from a tapped item back to its book.
                item.setTag(R.id.home_list_book_info, book);
            }
            // Unused slots lose their image and tag and are set GONE, so they cannot be tapped
            // with stale data.
            for (int i = showCount; i < container.getChildCount(); i++) {
                FrameLayout item = (FrameLayout) container.getChildAt(i);
                RoundedImageView cover = (RoundedImageView) item.getChildAt(0);
                cover.setImageBitmap(null);
                item.setVisibility(View.GONE);
                item.setTag(R.id.home_list_book_info, null);
            }
        }
    }
    /**
     * Inner class, so each instance belongs to a holder; lastClickTime lives in each listener, so
     * each item is debounced on its own.
     */
    public abstract class NoDoubleClickListener extends KaDaApplication.OnClickWithSound {
        public static final int MIN_CLICK_DELAY_TIME = 1000;
        private long lastClickTime = 0;

        public abstract void onNoDoubleClick(View v);

        @Override
        public void onClickWithSound(View v) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // lastClickTime starts at 0, so the first click always passes; clicks at 5000 and 5800
            // ms drop the second (800 is not above 1000), and since a dropped click does not move
            // lastClickTime, a click at 6100 passes.
            if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onNoDoubleClick(v);
            }
        }
    }

    /**
     * Does nothing before initView has created the container.
     */
    public void setBackground(int color){
        if(container!=null){
            container.setBackgroundColor(color);
        }
    }

}
