package com.caldevio.kada.main.views;

import android.content.Context;
import android.util.AttributeSet;

import butterknife.BindView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.caldevio.kada.R;
import com.caldevio.kada.main.views.base.BaseFrameLayout;

/**
 * The head of a home page with the round picture of the child; the headers of the pages extend
 * it with their own entries.
 */
public class BaseHeaderView extends BaseFrameLayout {

    @BindView(R.id.headImageView)
    RoundedImageView headImageView;

    public BaseHeaderView(Context context) {
        super(context);
    }

    public BaseHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_base_header;
    }
}
