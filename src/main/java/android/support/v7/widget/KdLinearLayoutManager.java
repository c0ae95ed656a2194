package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

/**
 * LinearLayoutManager for lists whose adapter data can change while a layout is in progress: the
 * RecyclerView "Inconsistency detected" IndexOutOfBoundsException of such a layout pass is logged
 * instead of ending the app, and the next layout pass shows the new data.
 */
public class KdLinearLayoutManager extends LinearLayoutManager {

    private static final String TAG = "KdLinearLayoutManager";

    public KdLinearLayoutManager(Context context) {
        super(context);
    }

    public KdLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public KdLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w(TAG, "layout skipped: adapter changed during layout", e);
        }
    }
}
