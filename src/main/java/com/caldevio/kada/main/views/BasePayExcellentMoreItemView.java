package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseLinearLayout;

/**
 * A paid collection in the "more" list of the parents' picks: name, description, size,
 * subscriber count, price and the subscribe button.
 */
public class BasePayExcellentMoreItemView extends BaseLinearLayout {

    @BindView(R.id.titleTextView)
    TextView titleTextView;
    @BindView(R.id.descriptionTextView)
    TextView descriptionTextView;
    @BindView(R.id.countTextView)
    TextView countTextView;
    @BindView(R.id.subscribeCountTextView)
    TextView subscribeCountTextView;
    @BindView(R.id.priceTextView)
    TextView priceTextView;
    @BindView(R.id.subscribeView)
    View subscribeView;

    public BasePayExcellentMoreItemView(Context context) {
        super(context);
    }

    public BasePayExcellentMoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_base_pay_excellent_more_item;
    }
}
