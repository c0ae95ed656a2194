/*
 * ViewPager that turns pages on a timer. A Handler message (what 0) calls scrollToNextPage and
 * then schedules the next message, so one start call keeps the chain going until stopAutoScroll
 * removes the pending message. At construction, reflection swaps ViewPager's scroller for a
 * DurationScroller, so automatic scrolls and all other scrolls can run with separate duration
 * factors. Touch handling pauses auto scroll on a down event and resumes it on up. The slide
 * border mode decides what happens when the user drags past the first or last page.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.caldevio.logging.LogHelper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * ＶｉｅｗＰａｇｅｒ，支持各种style的自动轮播，支持中断或者停止轮播
 * <p/>
 * 支持轮播的方向，间隔时间，动画时长以及是否支持轮播等各种属性
 * <p/>
 * 支持滑动动画，也支持切换时没有动画
 * <p/>
 * <p/>
 */

public class AutoScrollViewPager extends ViewPager {


    /**
     * With DIRECTION_LEFT each step goes to a lower index; any other value goes to a higher one.
     */
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;
    /**
     * At an edge, NONE keeps the gesture in this pager, TO_PARENT lets the parent intercept it,
     * and SELF jumps to the mirrored page.
     */
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_TO_PARENT = 1;
    public static final int SLIDE_BORDER_MODE_SELF = 2;
    /**
     * auto scroll time in milliseconds, default is
     * {@link #DEFAULT_INTERVAL}
     */
    private long interval = DEFAULT_INTERVAL;
    /**
     * auto scroll direction
     */
    private int direction = DIRECTION_RIGHT;
    /**
     * whether automatic cycle when auto scroll reaching the last or first item,
     * default is true
     */
    private boolean cycle = true;
    /**
     * whether stop auto scroll when touching, default is true
     */
    private boolean stopScrollWhenTouch = true;
    /**
     * how to process when sliding at the last or first item, default is
     * {@link #SLIDE_BORDER_MODE_NONE}
     */
    private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
    /**
     * whether animating when auto scroll at the last or first item, default is
     * true
     */
    private boolean borderAnimation = true;

    /**
     * ScrollHandler; the pending what-0 message is the auto-scroll timer.
     */
    private Handler handler;

    private boolean autoScrolling = false;

    /**
     * Set when a down event paused auto scroll, so the matching up event restarts it.
     */
    private boolean resumeAfterTouch = false;

    /**
     * Set on every event; compared with downX and downY to tell which way a drag at an edge is
     * going.
     */
    private float currentX = 0;
    private float downX = 0;

    private float currentY = 0;
    private float downY = 0;

    /**
     * Stays null if the reflective swap in replaceScroller fails.
     */
    private DurationScroller scroller = null;

    public AutoScrollViewPager(Context context) {
        super(context);
        initialize();
    }

    public AutoScrollViewPager(Context context,
                               AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        this.handler = new ScrollHandler(this);
        replaceScroller();
    }

    public void startAutoScroll() {
        autoScrolling = true;
        // The wait is interval plus the last scroll's duration rescaled from the swipe factor to
        // the auto factor. For example, with interval 3000, a duration of 500, auto factor 2 and
        // swipe factor 1, the wait is 3000 + 500/2*1 = 3250 ms.
        scheduleNext((long) (interval + scroller.getDuration() / autoScrollDurationFactor * swipeScrollDurationFactor));
    }

    public void startAutoScrollDelayed(int delayMillis) {
        autoScrolling = true;
        // The scroll-duration term is skipped, so the first page turn comes after exactly
        // delayMillis.
        scheduleNext(delayMillis);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        // Only the pending timer message is removed; the handler then has nothing to reschedule
        // from.
        this.handler.removeMessages(0);
    }

    /**
     * Only stored here. The handler puts it on the scroller after each automatic scroll, so it
     * governs user swipes and other page changes between automatic scrolls.
     */
    private double swipeScrollDurationFactor = 1;

    public void setSwipeScrollDurationFactor(double swipeScrollDurationFactor) {
        this.swipeScrollDurationFactor = swipeScrollDurationFactor;
    }

    /**
     * Applied to the scroller just for the page change made by each automatic step.
     */
    private double autoScrollDurationFactor = 1;

    public void setAutoScrollDurationFactor(double autoScrollDurationFactor) {
        this.autoScrollDurationFactor = autoScrollDurationFactor;
    }

    private void scheduleNext(long delay) {
        // Removing first keeps at most one timer pending, so repeated start calls do not stack
        // page turns.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delay);
    }

    // Swaps ViewPager's private scroller for one whose scroll duration can be scaled
    private void replaceScroller() {
        // Reuses ViewPager's static interpolator so the animation curve stays the same and only
        // the duration is scaled. On any exception it logs, and the default scroller stays in
        // place.
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);

            Field interpolatorField = ViewPager.class
                    .getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);

            Object interpolator = interpolatorField.get(null);
            scroller = new DurationScroller(getContext(),
                    (Interpolator) interpolator);
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            LogHelper.logException(e);
        }
    }


    /**
     * Does nothing without an adapter or with at most one page. For example, with 5 pages, moving
     * right from index 4 gives 5 == count, which wraps to 0 using borderAnimation, or stays put if
     * cycle is false; moving left from 0 wraps to 4.
     */
    public void scrollToNextPage() {
        PagerAdapter adapter = getAdapter();
        int item = getCurrentItem();
        if (adapter != null) {
            int count = adapter.getCount();
            if (count <= 1)
                return;
            if (direction == DIRECTION_LEFT)
                item--;
            else
                item++;
            if (item < 0) {
                if (cycle)
                    setCurrentItem(count - 1, borderAnimation);
            } else if (item == count) {
                if (cycle)
                    setCurrentItem(0, borderAnimation);
            } else
                setCurrentItem(item, true);
        }
    }


    /**
     * Multiplies every requested scroll duration by durationFactor, truncating to int; for
     * example, 600 ms at factor 0.5 becomes 300 ms.
     */
    public class DurationScroller extends Scroller {

        private double durationFactor = 1;

        public DurationScroller(Context context) {
            super(context);
        }

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDurationFactor(double durationFactor) {
            this.durationFactor = durationFactor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy,
                                int duration) {
            // 调用父类的startScroll方法，只是将duration变成 duration*durationFactor
            super.startScroll(startX, startY, dx, dy,
                    (int) (duration * this.durationFactor));
        }
    }

    /**
     * Holds the pager weakly so queued messages do not keep it alive; once it is collected, a
     * message does nothing and the chain ends.
     */
    private static class ScrollHandler extends Handler {

        private final WeakReference<AutoScrollViewPager> pagerRef;

        public ScrollHandler(AutoScrollViewPager parent) {
            pagerRef = new WeakReference<AutoScrollViewPager>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SCROLL:
                    final AutoScrollViewPager pager = pagerRef.get();
                    if (pager != null) {
                        // The order matters: the auto factor is applied, the page changes, then
                        // the swipe factor is restored. The next wait is interval plus the
                        // duration of the scroll just started, so with interval 3000 and a 1200 ms
                        // scroll the next turn comes 4200 ms later.
                        pager.scroller
                                .setDurationFactor(pager.autoScrollDurationFactor);
                        pager.scrollToNextPage();
                        pager.scroller
                                .setDurationFactor(pager.swipeScrollDurationFactor);
                        pager.scheduleNext(pager.interval + pager.scroller
                                .getDuration());
                    }
                    break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);
        // A down event pauses only when auto scroll is running, and the up event restarts it only
        // if that pause happened.
        if (stopScrollWhenTouch) {
            if (action == MotionEvent.ACTION_DOWN && autoScrolling) {
                resumeAfterTouch = true;
                stopAutoScroll();
            } else if (ev.getAction() == MotionEvent.ACTION_UP && resumeAfterTouch) {
                startAutoScroll();
            }
        }

        if (slideBorderMode == SLIDE_BORDER_MODE_SELF
                || slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
            currentX = ev.getX();
            currentY = ev.getY();
            if (ev.getAction() == MotionEvent.ACTION_DOWN){
                downX = currentX;
                downY = currentY;
            }

            int index = getCurrentItem();
            PagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();

            // True when dragging rightward on the first page or leftward on the last page.
            if ((index == 0 && downX <= currentX)
                    || (index == count - 1 && downX >= currentX)) {
                if (slideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (count > 1) {
                        // Jumps to index count - index - 1, so with 5 pages the first goes to 4
                        // and the last goes to 0.
                        setCurrentItem(count - index - 1, borderAnimation);
                    }
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.dispatchTouchEvent(ev);
            }
        }

        // Away from the edges, and in NONE mode, the parent is always kept from intercepting, so
        // the drag stays with this pager.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        // Takes effect at the next scheduling; a message already pending keeps its delay.
        this.interval = interval;
    }

    public int getDirection() {
        // Any stored value other than DIRECTION_LEFT reads back as DIRECTION_RIGHT, matching how
        // scrollToNextPage treats it.
        return (direction == DIRECTION_LEFT) ? DIRECTION_LEFT : DIRECTION_RIGHT;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isCycle() {
        return cycle;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public boolean isStopScrollWhenTouch() {
        return stopScrollWhenTouch;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    public int getSlideBorderMode() {
        return slideBorderMode;
    }

    public void setSlideBorderMode(int slideBorderMode) {
        this.slideBorderMode = slideBorderMode;
    }

    public boolean isBorderAnimation() {
        return borderAnimation;
    }

    public void setBorderAnimation(boolean animation) {
        this.borderAnimation = animation;
    }

    /**
     * Milliseconds between automatic page turns, not counting the scroll animation.
     */
    public static final int DEFAULT_INTERVAL = 3000;

    /**
     * Must stay equal to the literal 0 that scheduleNext and stopAutoScroll use, or the timer
     * messages would no longer be handled or removed.
     */
    public static final int MSG_SCROLL = 0;


}
