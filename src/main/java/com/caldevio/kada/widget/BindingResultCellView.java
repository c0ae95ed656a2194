/*
 * Horizontal, vertically centered row showing a title, a count and a description whose text and
 * color depend on a type code. update fills all three, and a separate flag controls the
 * description's visibility.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

public class BindingResultCellView extends BaseLinearLayout {
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.countTextView)
    TextView countTextView;
    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;

    public BindingResultCellView(Context context) {
        super(context);
    }

    public BindingResultCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_binding_result_cell;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int commonMargin = LocalDisplay.dp2px(10);
        int bottomMargin = LocalDisplay.dp2px(5);
        // Same padding as the conflict cell: 10dp on the sides, 5dp at the bottom.
        setPadding(commonMargin, 0, commonMargin, bottomMargin);
    }

    /**
     * Call only after binding, since all three text views are null before it.
     */
    public void update(String titleText, String countText, int type, boolean isShowInfo) {
        titleTextView.setText(titleText);
        countTextView.setText(countText);

        // Any type other than 1 or 2 leaves an empty description in white.
        String description = "";
        Resources resources = KaDaApplication.instance.getResources();
        int descriptionColor = resources.getColor(R.color.white);
        if (type == 1) {
            description = resources.getString(R.string.unify_account_text);
        } else if (type == 2) {
            description = resources.getString(R.string.unify_account_conflict_text);
            descriptionColor = resources.getColor(R.color.color_c80202);
        }
        descriptionTextView.setText(description);
        descriptionTextView.setTextColor(descriptionColor);
        // Visibility ignores the type, so an unknown type with isShowInfo true shows an empty text
        // view.
        descriptionTextView.setVisibility(isShowInfo ? View.VISIBLE : View.GONE);
    }
}
