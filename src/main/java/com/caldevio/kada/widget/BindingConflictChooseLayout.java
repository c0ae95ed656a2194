/*
 * Horizontal pair of choice views for two accounts, where account 1 is always the left one and
 * account 2 the right one. init sets the first state. Each click then selects the tapped view,
 * deselects the other and shifts this layout's side margins. It then reports ACTION_ACCOUNT_1 or
 * ACTION_ACCOUNT_2 through the base class's onChildViewClick. The margins come from doInitView, so
 * they stay 0 until it has run.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.android.library.utils.LocalDisplay;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

public class BindingConflictChooseLayout extends BaseLinearLayout {
    @BindView(R.id.account1ChooseView)
    BindingConflictChooseView account1ChooseView;
    @BindView(R.id.account2ChooseView)
    BindingConflictChooseView account2ChooseView;

    /**
     * Distinct action codes passed with the clicked view to onChildViewClick.
     */
    public final static int ACTION_ACCOUNT_1 = 1001;
    public final static int ACTION_ACCOUNT_2 = 1002;

    /**
     * Margins of 10dp and 7dp, set in doInitView; the selected side gets the smaller one.
     */
    private int bigMargin;
    private int smallMargin;

    public BindingConflictChooseLayout(Context context) {
        super(context);
    }

    public BindingConflictChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_binding_conflict_choose_layout;
    }

    @Override
    public void doInitView() {
        super.doInitView();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);

        bigMargin = LocalDisplay.dp2px(10);
        smallMargin = LocalDisplay.dp2px(7);
    }

    @Override
    public void doInitListener() {
        super.doInitListener();
        // One listener serves both children and tells them apart by view id; selection is updated
        // before the click is reported.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.account1ChooseView:
                        setConflictChooseSelected(true);
                        onChildViewClick(v, ACTION_ACCOUNT_1);
                        break;
                    case R.id.account2ChooseView:
                        setConflictChooseSelected(false);
                        onChildViewClick(v, ACTION_ACCOUNT_2);
                        break;
                }
            }
        };
        account1ChooseView.setOnClickListener(onClickListener);
        account2ChooseView.setOnClickListener(onClickListener);
    }

    /**
     * 无冲突时该类的高度不同，选中的minHeight更高，此种情况下上述设置 margin 就失效，
     * 故此类小宽度缩小时，选中的高些，不选中的矮些
     */
    public void init(int titleID1, int titleID2, boolean isAccount1Selected) {
        // The recommend badge follows the initial selection only; later clicks change the
        // selection but not the badge.
        account1ChooseView.init(isAccount1Selected, titleID1, true, isAccount1Selected);
        account2ChooseView.init(!isAccount1Selected, titleID2, false, !isAccount1Selected);

        // The cast needs this view to sit in a LinearLayout parent with its layout params already
        // set.
        LinearLayout.LayoutParams thisLayoutParams = (LayoutParams) getLayoutParams();
        // Example: with account 1 selected, left is 7dp and right 10dp; with account 2 selected,
        // it is the reverse.
        thisLayoutParams.leftMargin = isAccount1Selected ? smallMargin : bigMargin;
        thisLayoutParams.rightMargin = isAccount1Selected ? bigMargin : smallMargin;
    }

    private void setConflictChooseSelected(boolean isAccount1Selected) {
        account1ChooseView.setAccountSelected(isAccount1Selected, true);
        account2ChooseView.setAccountSelected(!isAccount1Selected, false);

        LinearLayout.LayoutParams thisLayoutParams = (LayoutParams) getLayoutParams();
        thisLayoutParams.leftMargin = isAccount1Selected ? smallMargin : bigMargin;
        thisLayoutParams.rightMargin = isAccount1Selected ? bigMargin : smallMargin;
    }
}
