/*
 * Settings row with a left label and an optional right label. Both are configured from the
 * SettingMoreView styleable, and the right label can also be set at runtime through setRightText.
 * The right label is shown only when it has text and is GONE otherwise. Both labels come from
 * SettingMoreView_ViewBinding and must be bound before initAttributeSet runs.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseRelativeLayout;

public class SettingMoreView extends BaseRelativeLayout {
    @BindView(R.id.leftTextView) TextView leftTextView;
    @BindView(R.id.rightTextView) TextView rightTextView;
    public SettingMoreView(Context context) {
        super(context);
    }
    public SettingMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public int getLayoutId() {
        return R.layout.layout_setting_more;
    }
    @Override
    protected void initAttributeSet(AttributeSet attrs) {
        // Indices follow the styleable: 0 left text, 1 left color, 2 right text, 3 right color. A
        // color is applied only if its text is also set, so index 1 without index 0 is ignored;
        // without index 2 the right label is hidden.
        super.initAttributeSet(attrs);
        if(attrs!=null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingMoreView);
                if (typedArray.hasValue(0)) {
                    String text = typedArray.getString(0);
                    leftTextView.setText(text);
                    if (typedArray.hasValue(1)) {
                        int color = typedArray.getColor(1, Color.WHITE);
                        leftTextView.setTextColor(color);
                    }
                }
                if (typedArray.hasValue(2)) {
                    rightTextView.setVisibility(VISIBLE);
                    String text = typedArray.getString(2);
                    rightTextView.setText(text);
                    if (typedArray.hasValue(3)) {
                        int color = typedArray.getColor(3, Color.WHITE);
                        rightTextView.setTextColor(color);
                    }
                }else {
                    rightTextView.setVisibility(GONE);
                }
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }
    }
    public void setRightText(String rightText){
        // isEmpty treats null and an empty string alike, so both hide the right label and take it
        // out of layout.
        if(!TextUtils.isEmpty(rightText)) {
            rightTextView.setVisibility(VISIBLE);
            rightTextView.setText(rightText);
        }else {
            rightTextView.setVisibility(GONE);
        }
    }
}
