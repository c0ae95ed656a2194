package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseFrameLayout;

/**
 * A tab of the parents' page: its name and a flag that marks something new under it.
 */
public class MotherTabItemView extends BaseFrameLayout {

    @BindView(R.id.tabItemText)
    TextView tabItemText;
    @BindView(R.id.flagView)
    View flagView;

    public MotherTabItemView(Context context) {
        super(context);
    }

    public MotherTabItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_mother_tab_item;
    }
}
