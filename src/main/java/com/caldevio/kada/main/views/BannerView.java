package com.caldevio.kada.main.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;

import de.greenrobot.event.EventBus;

/**
 * The age banner over the story list: a row of age choices put into the page's top container.
 * A tap picks the age and posts an {@link AgeSelectedEvent}; refresh() marks the age picked.
 */
public class BannerView {

    public static final String[] AGES = {"所有年龄", "0-3", "4-6", "7-9"};

    /**
     * Posted when an age is picked in the banner.
     */
    public static class AgeSelectedEvent {
        private final String age;

        public AgeSelectedEvent(String age) {
            this.age = age;
        }

        public String getAge() {
            return age;
        }
    }

    /**
     * Asks the banner to show its current state again.
     */
    public static class RefreshEvent {
    }

    private final int mType;
    private final LinearLayout mAgeBar;
    private String mSelectedAge = AGES[0];

    /**
     * @param type what the list under the banner shows (2: stories)
     */
    public BannerView(View rootView, Context context, int type) {
        mType = type;
        mAgeBar = new LinearLayout(context);
        mAgeBar.setOrientation(LinearLayout.HORIZONTAL);
        mAgeBar.setGravity(Gravity.CENTER);
        int padding = LocalDisplay.dp2px(6);
        for (final String age : AGES) {
            TextView ageView = new TextView(context);
            ageView.setText(age);
            ageView.setGravity(Gravity.CENTER);
            ageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            ageView.setPadding(padding, padding, padding, padding);
            ageView.setTag(age);
            ageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedAge = age;
                    refresh();
                    EventBus.getDefault().post(new AgeSelectedEvent(age));
                }
            });
            mAgeBar.addView(ageView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        View container = rootView.findViewById(R.id.top_container);
        ViewGroup host = container instanceof ViewGroup ? (ViewGroup) container
                : (rootView instanceof ViewGroup ? (ViewGroup) rootView : null);
        if (host != null) {
            host.addView(mAgeBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    public int getType() {
        return mType;
    }

    public String getSelectedAge() {
        return mSelectedAge;
    }

    /**
     * Marks the age picked last.
     */
    public void refresh() {
        for (int i = 0; i < mAgeBar.getChildCount(); i++) {
            TextView ageView = (TextView) mAgeBar.getChildAt(i);
            boolean selected = TextUtils.equals((String) ageView.getTag(), mSelectedAge);
            ageView.setSelected(selected);
            ageView.setTextColor(selected ? Color.rgb(0xff, 0x8a, 0x00) : Color.DKGRAY);
        }
    }

    /**
     * Brings the banner back into view on the given page.
     */
    public void show(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mAgeBar.setVisibility(View.VISIBLE);
        refresh();
    }
}
