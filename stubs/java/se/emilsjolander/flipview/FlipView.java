// Stand-in for emilsjolander's se.emilsjolander.flipview.FlipView (not served): shows one page of a
// ListAdapter at a time; a fling flips to the next or previous page (turning the page about its
// vertical axis when smooth), flipTo jumps, and each new page is reported to the OnFlipListener. A
// flip past either end only nudges the page.
package se.emilsjolander.flipview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public class FlipView extends FrameLayout {
    public interface OnFlipListener {
        void onFlippedToPage(FlipView v, int position, long id);
    }

    private static final int FLIP_DURATION = 300;

    private ListAdapter mAdapter;
    private OnFlipListener mOnFlipListener;
    private OverFlipMode mOverFlipMode = OverFlipMode.GLOW;
    private int mCurrentPage;
    private boolean mFlipping;
    private View mPageView;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            if (mCurrentPage >= getPageCount()) {
                mCurrentPage = Math.max(0, getPageCount() - 1);
            }
            showPage(mCurrentPage);
        }
    };

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The library's FlipView follows the finger as the page turns, about a horizontal
                // axis by default; here only a fling counts, on whichever axis is faster, and the
                // page turns about its vertical axis.
                float velocity = Math.abs(velocityX) > Math.abs(velocityY) ? velocityX : velocityY;
                smoothFlipTo(mCurrentPage + (velocity < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mCurrentPage = 0;
        removeAllViews();
        mPageView = null;
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
            showPage(0);
        }
    }

    public void setOnFlipListener(OnFlipListener listener) {
        mOnFlipListener = listener;
    }

    public void setOverFlipMode(OverFlipMode overFlipMode) {
        mOverFlipMode = overFlipMode;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public boolean isFlipping() {
        return mFlipping;
    }

    public void flipTo(int page) {
        // An out-of-range page is ignored here; the library's flipTo throws
        // IllegalArgumentException for it.
        if (page < 0 || page >= getPageCount()) {
            return;
        }
        showPage(page);
        notifyFlipped();
    }

    public void smoothFlipTo(final int page) {
        if (mFlipping || page == mCurrentPage) {
            return;
        }
        // Out-of-range pages only nudge the current page in this stub; the library's smoothFlipTo
        // throws IllegalArgumentException for them.
        if (page < 0 || page >= getPageCount()) {
            overFlip(page < 0 ? 1 : -1);
            return;
        }
        final float direction = page > mCurrentPage ? -1 : 1;
        mFlipping = true;
        mPageView.animate().rotationY(90 * direction).setDuration(FLIP_DURATION / 2)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPageView.animate().setListener(null);
                        mPageView.setRotationY(0);
                        showPage(page);
                        mPageView.setRotationY(-90 * direction);
                        mPageView.animate().rotationY(0).setDuration(FLIP_DURATION / 2)
                                .setListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        mPageView.animate().setListener(null);
                                        mFlipping = false;
                                        notifyFlipped();
                                    }
                                }).start();
                    }
                }).start();
    }

    /** Hints that there is a next page by turning the current one a little and back. */
    public void peakNext(boolean once) {
        // The once flag is ignored: the page turns a single time, whereas the library repeats the
        // hint until touched unless once is true.
        if (mPageView == null || mCurrentPage + 1 >= getPageCount()) {
            return;
        }
        final View page = mPageView;
        page.animate().rotationY(-20).setDuration(FLIP_DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                page.animate().setListener(null);
                page.animate().rotationY(0).setDuration(FLIP_DURATION).start();
            }
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    private void overFlip(int direction) {
        if (mPageView == null) {
            return;
        }
        final View page = mPageView;
        // Both modes only slide the page sideways here; in the library, GLOW draws an edge glow
        // instead of moving the page.
        float nudge = (mOverFlipMode == OverFlipMode.RUBBER_BAND ? 40 : 15) * direction;
        page.animate().translationX(nudge).setDuration(FLIP_DURATION / 3).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                page.animate().setListener(null);
                page.animate().translationX(0).setDuration(FLIP_DURATION / 3).start();
            }
        }).start();
    }

    private void showPage(int page) {
        mCurrentPage = page;
        View old = mPageView;
        if (getPageCount() == 0) {
            removeAllViews();
            mPageView = null;
            return;
        }
        View view = mAdapter.getView(page, old, this);
        if (view != old) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mPageView = view;
    }

    private void notifyFlipped() {
        if (mOnFlipListener != null) {
            mOnFlipListener.onFlippedToPage(this, mCurrentPage, mAdapter.getItemId(mCurrentPage));
        }
    }
}
