package com.caldevio.kada.store.ui.state;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldevio.kada.store.viewholder.StoreRowViews;

/**
 * The status block at the top of an order's page: a coloured state and a line explaining it.
 */
class StateRow {
    final LinearLayout layout;
    final TextView state;
    final TextView hint;

    StateRow(Context context) {
        layout = StoreRowViews.column(context);
        state = StoreRowViews.text(context, 17, StoreRowViews.PRICE_COLOR);
        layout.addView(state);
        hint = StoreRowViews.text(context, 13, StoreRowViews.HINT_COLOR);
        layout.addView(hint);
    }

    void show(String stateText, String hintText) {
        state.setText(stateText);
        hint.setText(hintText);
    }
}
