/*
 * Builds the coin and VIP rows' views in code. There are three: a centered full-width text with
 * 12dp padding, an option frame that thickens and turns orange when selected, and a rounded orange
 * button with white text. Each call makes a new drawable for its view.
 */
package com.caldevio.kada.coin.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldevio.kada.android.library.utils.DensityUtils;

/**
 * The plain views the coin and VIP pages build their rows from: a row of text and an option
 * box whose frame shows whether it is selected.
 */
class CoinOptionViews {
    static final int COLOR_SELECTED = Color.parseColor("#ff9b1f");
    static final int COLOR_NORMAL = Color.parseColor("#dddddd");

    /**
     * A color of 0 is transparent text; callers passing 0 then set the color through frame or
     * button.
     */
    static TextView text(Context context, float sizeSp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        int padding = DensityUtils.dip2px(12);
        view.setPadding(padding, padding, padding, padding);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    static void frame(TextView view, boolean selected) {
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(DensityUtils.dip2px(6));
        frame.setColor(Color.WHITE);
        // Selected draws a 2dp orange line, unselected a 1dp gray one; the text color follows the
        // same choice.
        frame.setStroke(DensityUtils.dip2px(selected ? 2 : 1), selected ? COLOR_SELECTED : COLOR_NORMAL);
        view.setBackgroundDrawable(frame);
        view.setTextColor(selected ? COLOR_SELECTED : Color.parseColor("#333333"));
    }

    static void button(TextView view) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DensityUtils.dip2px(22));
        shape.setColor(COLOR_SELECTED);
        view.setBackgroundDrawable(shape);
        view.setTextColor(Color.WHITE);
    }
}
