/*
 * Gender option on the recommendation page: an icon, a name and a check mark. The checked state is
 * kept only as the check mark's visibility. Icon, name and initial state can come from XML
 * attributes read in initAttributeSet. setGenderCheck changes the state later, and isGenderCheck
 * reads it back.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.AppUtils;
import com.caldevio.kada.main.views.base.BaseRelativeLayout;

/**
 * 推荐页性别View封装
 */

public class UserGenderView extends BaseRelativeLayout {

    @BindView(R.id.genderIconImageView)
    ImageView genderIconImageView;

    @BindView(R.id.genderCheckImageView)
    ImageView genderCheckImageView;

    @BindView(R.id.genderNameTextView)
    TextView genderNameTextView;

    public UserGenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserGenderView(Context context) {
        super(context);
    }

    @Override
    protected void initAttributeSet(AttributeSet attrs) {
        // The attributes are written straight into the bound views, which must therefore already
        // be set when this runs.
        super.initAttributeSet(attrs);
        if (null != attrs) {
            TypedArray array = null;
            try {
                array = context.obtainStyledAttributes(attrs, R.styleable.UserGenderView);
                // Indices of the UserGenderView styleable are read directly: 1 as an icon
                // resource, 2 as the name text and 0 as the check flag. An entry that is absent
                // leaves the layout's own value.
                if(array.hasValue(1)){
                    genderIconImageView.setImageResource(array.getResourceId(1, 0));
                }
                if (array.hasValue(2)) {
                    String genderName = array.getString(2);
                    genderNameTextView.setText(genderName);
                }
                if(array.hasValue(0)){
                    boolean isGenderCheck = array.getBoolean(0, false);
                    setGenderCheck(isGenderCheck);
                }
            } finally {
                if (null != array) {
                    array.recycle();
                }
            }
        }
    }

    public void setGenderCheck(boolean isGenderCheck){
        // Checked shows the mark with white text. Unchecked sets the mark to GONE and uses the
        // alpha_white_50 text colour.
        genderCheckImageView.setVisibility(isGenderCheck? VISIBLE: GONE);
        int resId = isGenderCheck? R.color.white: R.color.alpha_white_50;
        genderNameTextView.setTextColor(AppUtils.getColor(resId));
    }

    public boolean isGenderCheck() {
        // Any visibility other than VISIBLE reads as unchecked.
        return View.VISIBLE == genderCheckImageView.getVisibility();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recommend_gender;
    }
}
