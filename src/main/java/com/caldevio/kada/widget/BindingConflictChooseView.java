/*
 * A frame showing one account choice: a check image, a title and an optional recommend badge.
 * setAccountSelected restyles the frame for the chosen state. It builds a new rounded background,
 * switches the selected state of the image and title, and sets a taller height when selected. init
 * sets the title and badge, then calls setAccountSelected.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.KaDaApplication;
import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.views.base.BaseFrameLayout;

public class BindingConflictChooseView extends BaseFrameLayout {
    @BindView(R.id.chooseImageView)
    ImageView chooseImageView;
    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.recommendImageView)
    ImageView recommendImageView;

    public BindingConflictChooseView(Context context) {
        super(context);
    }

    public BindingConflictChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_binding_conflict_choose;
    }

    public void init(boolean isAccountSelected, int titleID, boolean isLeft, boolean isRecommend) {
        titleTextView.setText(titleID);
        recommendImageView.setVisibility(isRecommend ? VISIBLE : GONE);
        setAccountSelected(isAccountSelected, isLeft);
    }

    /**
     * Needs layout params already set, since their height is written directly.
     */
    public void setAccountSelected(boolean isAccountSelected, boolean isLeft) {
        chooseImageView.setSelected(isAccountSelected);
        titleTextView.setSelected(isAccountSelected);

        int radius = LocalDisplay.dp2px(5);
        GradientDrawable drawable = new GradientDrawable();
        if (isLeft) {
            int selectRadius = isAccountSelected ? radius : 0;
            // Radii run top-left, top-right, bottom-right, bottom-left as x,y pairs, so the bottom
            // corners are always square. The left view keeps its outer top-left corner rounded and
            // rounds top-right only when selected.
            drawable.setCornerRadii(new float[]{radius, radius,  selectRadius, selectRadius, 0, 0, 0, 0});
        } else {
            int selectRadius = isAccountSelected ? radius : 0;
            // Mirror case for the right view: top-right is always rounded, top-left only when
            // selected.
            drawable.setCornerRadii(new float[]{selectRadius, selectRadius,  radius, radius, 0, 0, 0, 0});
        }
        drawable.setColor(KaDaApplication.instance.getResources().getColor(isAccountSelected ? R.color.color_1cc2ff : R.color.color_f0f0f0));
        setBackgroundDrawable(drawable);

        ViewGroup.LayoutParams thisLayoutParams = getLayoutParams();
        boolean isHighScreen = LocalDisplay.isHighScreen();
        // Selected is 5dp taller than unselected: 45 vs 40dp on high screens, 35 vs 30dp
        // otherwise.
        int selectHeight = LocalDisplay.dp2px(isHighScreen ? 45 : 35);
        int unselectHeight = LocalDisplay.dp2px(isHighScreen ? 40 : 30);
        thisLayoutParams.height = isAccountSelected ? selectHeight : unselectHeight;
        setLayoutParams(thisLayoutParams);
    }
}
