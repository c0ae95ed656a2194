/*
 * Horizontal, centered row showing a title and a count. BindingConflictCellView_ViewBinding fills
 * the two text views, and update sets their text.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

public class BindingConflictCellView extends BaseLinearLayout {
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.countTextView)
    TextView countTextView;

    public BindingConflictCellView(Context context) {
        super(context);
    }

    public BindingConflictCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_binding_conflict_cell;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(LinearLayout.HORIZONTAL);
        int commonMargin = LocalDisplay.dp2px(10);
        int bottomMargin = LocalDisplay.dp2px(5);
        // Sides get 10dp, bottom 5dp and top no padding.
        setPadding(commonMargin, 0, commonMargin, bottomMargin);
        setGravity(Gravity.CENTER);
    }

    /**
     * Call only after binding, since both text views are null until then; each call replaces both
     * texts.
     */
    public void update(String titleText, String countText) {
        titleTextView.setText(titleText);
        countTextView.setText(countText);
    }
}
