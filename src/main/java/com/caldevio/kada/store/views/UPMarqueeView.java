/*
 * A ViewFlipper that cycles through one row per item every 4000 ms, each row showing a
 * RedirectInfo's title and subtitle. The enter and exit animations are loaded once in the
 * constructor. setData rebuilds the children only when the new list is non-empty and its size
 * differs from the current one. Tapping a row passes its RedirectInfo to the listener given to
 * setOnItemClickListener. The listener is read at tap time, so it may be set before or after
 * setData.
 */
package com.caldevio.kada.store.views;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.caldevio.kada.R;
import com.caldevio.kada.main.model.BaseModel;
import com.caldevio.kada.main.model.RedirectInfo;

import java.util.ArrayList;
import java.util.List;

public class UPMarqueeView extends ViewFlipper {

    private List<BaseModel> items;
    private Context context;

    /**
     * While customDuration is false, both animations keep the durations from their resource files
     * and animDuration is not applied.
     */
    private boolean customDuration = false;
    private int flipInterval = 4000;
    private int animDuration = 500;

    private OnItemClickListener listener;

    public UPMarqueeView(Context context, AttributeSet attr) {
        super(context, attr);
        initAnimations(context, attr, 0);
    }

    private void initAnimations(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        setFlipInterval(flipInterval);

        Animation animationIn = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_in);
        if (customDuration) {
            animationIn.setDuration(animDuration);
        }
        setInAnimation(animationIn);

        Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.anim_marquee_out);
        if (customDuration) {
            animationOut.setDuration(animDuration);
        }
        setOutAnimation(animationOut);
    }

    public void setData(List<BaseModel> items) {

        boolean newItems = false;

        if (items!=null && items.size() > 0) {
            // The check compares sizes only: replacing 3 items with 3 different items changes
            // nothing, while 4 items trigger a rebuild. A null or empty list leaves the old rows
            // flipping.
            if (this.items == null || this.items.size()!=items.size()) {
                newItems = true;
            }
        }

        if (newItems) {
            this.items = items;

            // Drops the previous rows so that the new items are not appended after them.
            removeAllViews();

            final List<View> views = new ArrayList<>();

            for (int i=0; i < items.size(); i++) {
                LinearLayout m1 = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_marquee_item, null);
                final View rl1 = m1.findViewById(R.id.rl);
                final TextView tv0 = (TextView) m1.findViewById(R.id.title_tv1);
                final TextView tv1 = (TextView) m1.findViewById(R.id.tv1);

                final View rl2 = m1.findViewById(R.id.rl2);
                final TextView tv2 = (TextView) m1.findViewById(R.id.title_tv2);
                final TextView tv3 = (TextView) m1.findViewById(R.id.tv2);

                // Items that are not RedirectInfo still get a row, but it keeps the layout's
                // default text and has no click handler.
                if (items.get(i) instanceof RedirectInfo) {

                    final RedirectInfo info = (RedirectInfo) items.get(i);

                    // An empty title or subtitle leaves the layout's default text in place.
                    if (!TextUtils.isEmpty(info.getTitle())) {
                        tv0.setText(info.getTitle());
                    }
                    if (!TextUtils.isEmpty(info.getSubtitle())) {
                        tv1.setText(info.getSubtitle());
                    }
                    tv1.setTextColor(Color.GRAY);

                    rl1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener is looked up at click time, so taps before one is set
                            // are ignored.
                            if (listener != null) {
                                listener.onItemClick(info);
                            }
                        }
                    });
                }

                // The second half of every row layout is hidden, so each page shows exactly one
                // item.
                rl2.setVisibility(View.GONE);

                views.add(m1);
            }
            for (int i=0; i < views.size(); i++) {
                addView(views.get(i));
            }
            // Auto-flipping starts only after a rebuild; a call that changes nothing does not
            // restart it.
            startFlipping();
        }
    }

    public void setOnItemClickListener (OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(RedirectInfo model);
    }
}
