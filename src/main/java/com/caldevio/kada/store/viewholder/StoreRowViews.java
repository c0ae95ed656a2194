package com.caldevio.kada.store.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.android.library.utils.DensityUtils;

/**
 * The plain views the store's list rows are built from: white rows and columns, texts in the
 * store's colours, framed buttons and the grey gaps between sections.
 */
public class StoreRowViews {
    public static final int TEXT_COLOR = Color.parseColor("#333333");
    public static final int HINT_COLOR = Color.parseColor("#999999");
    public static final int PRICE_COLOR = Color.parseColor("#ff5a5a");
    public static final int LINE_COLOR = Color.parseColor("#e5e5e5");
    public static final int GAP_COLOR = Color.parseColor("#f2f2f2");

    public static TextView text(Context context, float sizeSp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        return view;
    }

    /** A white vertical section, full width, padded 12dp. */
    public static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        setUp(layout);
        return layout;
    }

    /** A white horizontal row, full width, padded 12dp, its children centred vertically. */
    public static LinearLayout row(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        setUp(layout);
        return layout;
    }

    private static void setUp(LinearLayout layout) {
        int padding = DensityUtils.dip2px(12);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Adds a child that takes the row's remaining width. */
    public static void addStretched(LinearLayout row, View child) {
        row.addView(child, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** A full-width block of the given height, for gaps and lines. */
    public static View block(Context context, int heightPx, int color) {
        View view = new View(context);
        view.setBackgroundColor(color);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        return view;
    }

    /** A framed button with its view id, so the screen's callback can tell which was pressed. */
    public static TextView button(Context context, int id, String label, boolean primary) {
        TextView button = text(context, 14, primary ? PRICE_COLOR : TEXT_COLOR);
        button.setId(id);
        button.setText(label);
        button.setGravity(Gravity.CENTER);
        int h = DensityUtils.dip2px(6);
        int w = DensityUtils.dip2px(14);
        button.setPadding(w, h, w, h);
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(DensityUtils.dip2px(4));
        frame.setColor(Color.WHITE);
        frame.setStroke(DensityUtils.dip2px(1), primary ? PRICE_COLOR : HINT_COLOR);
        button.setBackgroundDrawable(frame);
        return button;
    }

    /** A button placed at the right of a row, with a small gap before it. */
    public static void addButton(LinearLayout row, TextView button) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = DensityUtils.dip2px(10);
        row.addView(button, params);
    }
}
