/*
 * Settings row with a label and a check mark. The label text comes from the SettingCheckView
 * styleable, and the checked state is held only as the check image's visibility.
 * SettingCheckView_ViewBinding fills in the three views, and the other methods dereference them,
 * so binding must happen before initAttributeSet and before any public call.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseRelativeLayout;

public class SettingCheckView extends BaseRelativeLayout {
    @BindView(R.id.checkLayout) View checkLayout;
    @BindView(R.id.checkImageView) ImageView checkImageView;
    @BindView(R.id.textView) TextView textView;

    public SettingCheckView(Context context) {
        super(context);
    }

    public SettingCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_setting_check;
    }

    @Override
    protected void initAttributeSet(AttributeSet attrs) {
        super.initAttributeSet(attrs);
        if(attrs!=null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.SettingCheckView);
                if (typedArray.hasValue(0)) {
                    String text = typedArray.getString(0);
                    textView.setText(text);
                }
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }
    }

    public void setChecked(boolean checked){
        // INVISIBLE keeps the image's space in the row, and isChecked reads this visibility back,
        // so no separate checked flag exists.
        checkImageView.setVisibility(checked? VISIBLE:INVISIBLE);
    }
    public boolean isChecked(){
        return checkImageView.getVisibility()==VISIBLE;
    }
    public void setTextViewWidth(int width) {
        ViewGroup.LayoutParams layoutParams=textView.getLayoutParams();
        layoutParams.width=width;
    }
    public void setOnChildClickListener(OnClickListener onClickListener) {
        textView.setOnClickListener(onClickListener);
        checkLayout.setOnClickListener(onClickListener);
    }
}
