/*
 * One image tile in the recommendation settings tree. Its layout holds a single drawee view, which
 * updateImage loads from a URL.
 */
package com.caldevio.kada.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import butterknife.BindView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.FrescoUtils;
import com.caldevio.kada.main.views.base.BaseRelativeLayout;

public class RecommendSettingItemView extends BaseRelativeLayout {

    @BindView(R.id.itemImageView)
    SimpleDraweeView itemImageView;

    public RecommendSettingItemView(Context context) {
        super(context);
    }

    public RecommendSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_recommend_setting_item;
    }

    public void updateImage(String url) {
        // A null or empty URL keeps whatever image the view already shows instead of clearing it.
        if (!TextUtils.isEmpty(url)) {
            FrescoUtils.showUrl(url, itemImageView);
        }
    }
}
