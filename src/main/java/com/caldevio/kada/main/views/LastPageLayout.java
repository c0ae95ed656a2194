/*
 * Builds, in code, a vertical column of a title, a row of book item views, a countdown label and a
 * subscription view, and fills them from the recommended list and currentPlayPosition. Both the
 * row and the countdown start at the index after currentPlayPosition, and setCurrentPlayPosition
 * does not refill the row, so it must be called before setRecommendBookList or
 * setLayoutWithConfiguration. The countdown ticks once a second on a main-looper handler, and
 * startCountDown, stopCountDown and the tick runnable all share counting and secondsLeft. When the
 * count reaches zero the listener gets the next book, and detaching the view from its window stops
 * the count.
 */
package com.caldevio.kada.main.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.listener.OnChildViewClickListener;
import com.caldevio.kada.main.model.BookCollectionDetailInfo;
import com.caldevio.kada.main.model.BookInfo;
import com.caldevio.kada.main.model.SubscribeInfo;
import com.caldevio.kada.main.settings.Settings;
import com.caldevio.kada.main.ui.book.BookItemView;
import com.caldevio.kada.widget.BookCollectionSubscribeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The lower part of a book's last page: the books of the collection that follow the one just
 * read, a countdown to the next one while continuous play is on, and the subscription entry of
 * a collection not subscribed.
 */
public class LastPageLayout extends LinearLayout {

    /**
     * position in onRecommendBookItemClick is the book's index in the whole recommended list, not
     * in the row. onCountdownEnd gets getNextRecommendBook at the moment the count ends, which is
     * null if the list was replaced by one without a next book.
     */
    public interface Listener {
        void onRecommendBookItemClick(BookInfo item, View view, int position);

        void onCountdownEnd(BookInfo item);
    }

    /** Seconds before the next book starts on its own. */
    public static final int COUNT_DOWN_SECONDS = 5;
    /**
     * fillRecommendBooks divides the screen width by these counts and shows at most that many
     * books.
     */
    private static final int ITEMS_PORTRAIT = 3;
    private static final int ITEMS_LANDSCAPE = 4;

    private final TextView titleView;
    private final TextView countDownView;
    private final LinearLayout recommendContainer;
    private final BookCollectionSubscribeView subscribeView;
    /**
     * Bound to the main looper so the tick runs on the UI thread and can change the countdown
     * label.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private Listener listener;
    /**
     * The caller's list reference is kept as given. Later changes to that list reach
     * getNextRecommendBook at once, but reach the row only when it is refilled.
     */
    private List<BookInfo> recommendBookList = new ArrayList<BookInfo>();
    /**
     * -1 makes both the row and the next book start at index 0.
     */
    private int currentPlayPosition = -1;
    /**
     * Starts at the portrait count. setLayoutWithConfiguration rebuilds the row only when the
     * count changes.
     */
    private int itemCount = ITEMS_PORTRAIT;
    private int secondsLeft;
    /**
     * The tick returns at once while this is false, so a stopped countdown never reaches
     * onCountdownEnd.
     */
    private boolean counting;

    private final Runnable countDownTick = new Runnable() {
        @Override
        public void run() {
            if (!counting) {
                return;
            }
            // The count starts at 5. The first tick, one second in, shows 4, and the fifth tick
            // reaches 0, so the next book is reported about 5 seconds after the start.
            secondsLeft--;
            if (secondsLeft <= 0) {
                // Stopping before the callback hides the label and clears counting first, so a
                // listener that calls startCountDown again is not undone afterwards.
                stopCountDown();
                if (listener != null) {
                    listener.onCountdownEnd(getNextRecommendBook());
                }
            } else {
                showSecondsLeft();
                // The tick reschedules itself. Only one chain runs, because startCountDown first
                // removes any pending tick.
                handler.postDelayed(this, 1000);
            }
        }
    };

    public LastPageLayout(Context context) {
        this(context, null);
    }

    /**
     * Children are added in the order they appear from top to bottom. The countdown and the
     * subscription view start hidden.
     */
    public LastPageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.DKGRAY);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        recommendContainer = new LinearLayout(context);
        recommendContainer.setOrientation(HORIZONTAL);
        recommendContainer.setGravity(Gravity.CENTER);
        addView(recommendContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        countDownView = new TextView(context);
        countDownView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        countDownView.setTextColor(Color.rgb(0xff, 0x8a, 0x00));
        countDownView.setGravity(Gravity.CENTER);
        countDownView.setVisibility(GONE);
        addView(countDownView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        subscribeView = new BookCollectionSubscribeView(context);
        subscribeView.setVisibility(GONE);
        addView(subscribeView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Where the book just read stands in the recommended list (-1 when not in it).
     */
    public void setCurrentPlayPosition(int position) {
        currentPlayPosition = position;
    }

    public void setRecommendBookList(List<BookInfo> books) {
        // A null list becomes an empty one, so the size() calls in this class never meet null.
        recommendBookList = books == null ? new ArrayList<BookInfo>() : books;
        fillRecommendBooks();
    }

    public void setDetailInfo(BookCollectionDetailInfo detailInfo) {
        // Null detail info clears the title and hides it.
        titleView.setText(detailInfo == null ? null : detailInfo.getName());
        titleView.setVisibility(detailInfo == null ? GONE : VISIBLE);
    }

    /**
     * Shows as many following books as the screen's orientation has room for.
     */
    public void setLayoutWithConfiguration() {
        // Reads the current configuration, so it is meant to be called after the orientation has
        // changed.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int count = landscape ? ITEMS_LANDSCAPE : ITEMS_PORTRAIT;
        // When the count is unchanged the existing item views are kept.
        if (count != itemCount) {
            itemCount = count;
            fillRecommendBooks();
        }
    }

    private void fillRecommendBooks() {
        recommendContainer.removeAllViews();
        // Each item width is the screen width, minus a 16dp gap for each of itemCount + 1 gaps,
        // divided by the count. For example, with a 1080 px screen, 16dp = 48 px and 3 items, the
        // width is (1080 - 192) / 3 = 296 px.
        int width = (LocalDisplay.screenWidthPixels() - LocalDisplay.dp2px(16) * (itemCount + 1)) / itemCount;
        int margin = LocalDisplay.dp2px(8);
        // The row starts after the book just read. With -1 it starts at the first book.
        int start = currentPlayPosition + 1;
        // Shows up to itemCount books, and fewer or none near the end of the list.
        for (int i = start; i < recommendBookList.size() && i < start + itemCount; i++) {
            final BookInfo book = recommendBookList.get(i);
            // A final copy for the click listener. It is the index in the full list.
            final int position = i;
            BookItemView itemView = new BookItemView(getContext());
            itemView.setViewSize(width);
            itemView.update(book);
            itemView.setOnClickListener(new KaDaApplication.OnClickWithAnimListener() {
                @Override
                public void OnClickWithAnim(View v) {
                    if (listener != null) {
                        listener.onRecommendBookItemClick(book, v, position);
                    }
                }
            });
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            recommendContainer.addView(itemView, params);
        }
    }

    public boolean isLastRecommendBook() {
        // True when no book follows. An empty list with position -1 gives 0 >= 0, which is true.
        return currentPlayPosition + 1 >= recommendBookList.size();
    }

    public BookInfo getNextRecommendBook() {
        int next = currentPlayPosition + 1;
        // The next >= 0 check also covers positions below -1. Example: position 2 in a list of 3
        // gives next 3, which returns null.
        return next >= 0 && next < recommendBookList.size() ? recommendBookList.get(next) : null;
    }

    /**
     * Counts down to the next book, when there is one.
     */
    public void startCountDown() {
        // Clears any earlier tick first, so two countdowns never run together.
        stopCountDown();
        // Without a next book the label stays hidden and nothing is scheduled.
        if (getNextRecommendBook() == null) {
            return;
        }
        counting = true;
        secondsLeft = COUNT_DOWN_SECONDS;
        showSecondsLeft();
        countDownView.setVisibility(VISIBLE);
        // The label already shows 5, so the first tick comes a second later.
        handler.postDelayed(countDownTick, 1000);
    }

    public void stopCountDown() {
        counting = false;
        handler.removeCallbacks(countDownTick);
        countDownView.setVisibility(GONE);
    }

    private void showSecondsLeft() {
        countDownView.setText(secondsLeft + "秒后播放下一本");
    }

    /**
     * Continuous play switched: on counts down to the next book, off stops the countdown.
     */
    public void updateContinuePlayStatus(boolean continuePlay) {
        if (continuePlay) {
            startCountDown();
        } else {
            stopCountDown();
        }
    }

    /**
     * Back to the saved continuous play setting: without it no countdown runs.
     */
    public void initializeIvContinueStatus() {
        // Only stops the countdown. When the setting is on, this never starts one.
        if (!Settings.getInstance().isBookContinuePlay()) {
            stopCountDown();
        }
    }

    public void updateSubscribeView(SubscribeInfo subscribeInfo) {
        // Null subscription info hides the entry.
        if (subscribeInfo == null) {
            subscribeView.setVisibility(GONE);
            return;
        }
        subscribeView.update(subscribeInfo);
        subscribeView.setVisibility(VISIBLE);
    }

    public void setSubscribeViewListener(OnChildViewClickListener listener) {
        subscribeView.setOnChildViewClickListener(listener);
    }

    /**
     * Points at the subscription entry, for a next book that needs the collection subscribed.
     */
    public void showSubscribeView() {
        // Shows the entry and starts its finger guide animation whatever update last gave it.
        subscribeView.setVisibility(VISIBLE);
        subscribeView.showSubscribeFingerGuideAnim();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here removes the pending tick, so the listener is not told after the view has
        // left the window.
        stopCountDown();
        super.onDetachedFromWindow();
    }
}
