/*
 * A payment option button for a dialog, showing an icon and a label that XML can configure. The
 * layout comes from getLayoutId, and its two views are bound by field annotation. initAttributeSet
 * then applies the optional icon, icon size and text from the OrderPayDialogButton styleable.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseRelativeLayout;

public class OrderPayDialogButtonView extends BaseRelativeLayout {

    @BindView(R.id.payIconImageView)
    ImageView payIconImageView;
    @BindView(R.id.payTextView)
    TextView payTextView;

    public OrderPayDialogButtonView(Context context) {
        super(context);
    }

    public OrderPayDialogButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes straight into the bound views, so they must already be bound when this runs.
     */
    @Override
    protected void initAttributeSet(AttributeSet attrs) {
        super.initAttributeSet(attrs);

        if (attrs != null) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(attrs, R.styleable.OrderPayDialogButton);
                if (array.hasValue(0)) {
                    int imageResId = array.getResourceId(0, 0);
                    payIconImageView.setImageResource(imageResId);
                }

                // The size is applied only when both width and height are given. The existing
                // layout params object is edited in place.
                if (array.hasValue(2) && array.hasValue(1)) {
                    int payIconWidth = array.getDimensionPixelSize(2, 0);
                    int payIconHeight = array.getDimensionPixelSize(1, 0);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) payIconImageView.getLayoutParams();
                    params.width = payIconWidth;
                    params.height = payIconHeight;
                }

                if (array.hasValue(3)) {
                    String payText = array.getString(3);
                    payTextView.setText(payText);
                }
            } finally {
                if (array != null) {
                    array.recycle();
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_order_pay_button;
    }
}
