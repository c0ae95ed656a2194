/*
 * Header row for the recommend list whose title view is stretched to the full screen width;
 * showData ignores its data, so the row shows only what its layout defines.
 */
package com.caldevio.kada.main.viewholders.recommend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.caldevio.kada.R;
import com.caldevio.kada.main.utils.ScreenUtil;
import com.caldevio.kada.main.viewholders.BaseViewHolder;
import com.caldevio.kada.main.vo.BaseModelVO;

public class RecommendTitleViewHolder extends BaseViewHolder<BaseModelVO> {

    @BindView(R.id.titleTextView)
    TextView titleTextView;

    @Override
    public View createView(ViewGroup parent) {
        // This runs before super.createView, so titleTextView must already be bound here. The cast
        // requires the title's layout params to be LinearLayout params, which means its parent
        // must be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth();
        titleTextView.setLayoutParams(layoutParams);
        return super.createView(parent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_holder_recommend_title;
    }

    @Override
    public void showData(int position, BaseModelVO data) {

    }
}
