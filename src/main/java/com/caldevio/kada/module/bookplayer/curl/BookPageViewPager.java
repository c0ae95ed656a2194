package com.caldevio.kada.module.bookplayer.curl;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import com.caldevio.logger.LogHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The book player's pager. Pages turn with a {@link BookPageScroller} slow enough for the page
 * flip to be seen, and listeners added with {@link #addOnPageChangeListenerToFirst} hear every
 * change before the ones added later.
 */
public class BookPageViewPager extends ViewPager {

    private static final String TAG = "BookPageViewPager";
    /** Duration of one page turn, in milliseconds. */
    private static final int PAGE_TURN_DURATION = 600;

    private final List<OnPageChangeListener> firstListeners = new ArrayList<>();

    public BookPageViewPager(Context context) {
        this(context, null);
    }

    public BookPageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added before anyone else can add a listener, so it is always called first.
        super.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeListener listener : new ArrayList<>(firstListeners)) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (OnPageChangeListener listener : new ArrayList<>(firstListeners)) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeListener listener : new ArrayList<>(firstListeners)) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        installScroller(context);
    }

    public void addOnPageChangeListenerToFirst(OnPageChangeListener listener) {
        if (listener != null && !firstListeners.contains(listener)) {
            firstListeners.add(listener);
        }
    }

    private void installScroller(Context context) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            BookPageScroller scroller = new BookPageScroller(context, new DecelerateInterpolator());
            scroller.setScrollDuration(PAGE_TURN_DURATION);
            field.set(this, scroller);
        } catch (Exception e) {
            // The pager keeps its own scroller and turns pages at the default speed.
            LogHelper.e(TAG, "installScroller err", e);
        }
    }
}
